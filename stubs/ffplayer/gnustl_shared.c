/* Empty on purpose: the app loads libgnustl_shared (Android's C++ runtime) before libffplayer;
 * on the JVM nothing in it is needed. */
