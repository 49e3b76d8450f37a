/*
 * Holds the station, author, track and cover path for a recording. Constructors that take a
 * metadata string split it into author and track through setTitle; other fields keep their
 * defaults unless set.
 */
package com.zenbenex.radiostreaming.handlers;

public class RecordInfo {

    public String source = "unknown radio";
    public String author = "unknown author";
    public String track = "unknown track";
    public String coverPath;

    private static final String SEPARATOR = " - ";

    public RecordInfo() {
    }

    public RecordInfo(String source, String metadata) {
        this.source = source;
        setTitle(metadata);
    }

    public RecordInfo(String source, String metadata, String coverPath) {
        this.source = source;
        this.coverPath = coverPath;
        setTitle(metadata);
    }

    public RecordInfo(String source, String author, String track, String coverPath) {
        this.source = source;
        this.author = author;
        this.track = track;
        this.coverPath = coverPath;
    }

    /**
     * Splits at the first " - ": "A - B - C" gives author "A" and track "B - C". Without the
     * separator, the whole string becomes the track and author becomes null, replacing its
     * default. metadata must not be null.
     */
    protected void setTitle(String metadata) {
        int separatorPos = metadata.indexOf(SEPARATOR);

        if (separatorPos != -1) {
            this.author = metadata.substring(0, separatorPos);
            this.track = metadata.substring(separatorPos + SEPARATOR.length());
        } else {
            this.track = metadata;
            this.author = null;
        }
    }

}
