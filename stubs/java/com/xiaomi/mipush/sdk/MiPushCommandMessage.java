// Stand-in for Xiaomi's MiPushCommandMessage (a command's result): command, result code (0 is
// success) and arguments (the registration id first, for "register").
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final long resultCode;
    private final List<String> arguments;

    public MiPushCommandMessage(String command, long resultCode, List<String> arguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.arguments = arguments;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }
}
