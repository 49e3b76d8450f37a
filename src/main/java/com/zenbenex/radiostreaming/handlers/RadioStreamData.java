/*
 * Serializable bundle of station title, id, link and metadata flag carried in intent extras; the
 * recorder handler reads only radioTitle.
 */
package com.zenbenex.radiostreaming.handlers;

import java.io.Serializable;

public class RadioStreamData implements Serializable {

    public String radioTitle;
    public int id;
    public String link;
    public boolean useMetadata = true;

    public RadioStreamData(String radioTitle, int id, String link, boolean useMetadata) {
        this.radioTitle = radioTitle;
        this.id = id;
        this.link = link;
        this.useMetadata = useMetadata;
    }
}
