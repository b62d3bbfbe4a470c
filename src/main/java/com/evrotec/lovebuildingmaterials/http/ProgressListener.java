/*
 * Callback for download byte counts; HttpResults.download passes done=false to signal failure.
 */
package com.evrotec.lovebuildingmaterials.http;

public interface ProgressListener {
    void update(long soFarBytes, long totalBytes, boolean done);
}
