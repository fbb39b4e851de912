/*
 * Declares a lookup from a section name to its starting list position.
 */
package com.mivalio.worker.View;

public interface Indexer {
    public int getStartPositionOfSection(String sectionName);
}
