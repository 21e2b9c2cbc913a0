package com.zallarix.audio.manager;

parcelable VoiceEngineConfig;
