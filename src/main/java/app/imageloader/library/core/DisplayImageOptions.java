package app.imageloader.library.core;

/** Adapter: the type of the display options; nothing builds any, so each display uses the defaults. */
public class DisplayImageOptions {
}
