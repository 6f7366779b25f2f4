/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obmedex.proads.filebrowser.adapter;

class AdapterStub {
}
