package com.renletra.misc;

/** The same lookup as UriPathUtils, named for Android releases before 4.4. */
public class LegacyPathUtils extends UriPathUtils {
}
