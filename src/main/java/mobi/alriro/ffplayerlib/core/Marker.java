/*
 * Empty package-private class that declares no fields or methods.
 */
package mobi.alriro.ffplayerlib.core;

class Marker {

}
