// Stand-in for the Firebase Cloud Storage client's StorageReference. No file is behind it, so an
// image loader given one finds nothing to load.
package com.google.firebase.storage;

public class StorageReference {

    StorageReference() {
    }

    /**
     * Ignores pathString and returns this; the real child returns a reference to that path.
     */
    public StorageReference child(String pathString) {
        return this;
    }
}
