/*
 * Adjusts DefaultMp4Builder so a recorded track is written as an M4A file with embedded tags. The
 * constructor keeps the RecordInfo, so each instance tags one recording. createFileTypeBox
 * declares the brands. createUdta reads the cover file, wraps track, author, source and cover as
 * JPEG in MP4Metadata, and passes it to addUserDataBox. That method nests a meta box holding an
 * mdir handler and an item list, and adds title, artist, album-artist, album and cover items.
 */
package com.zenbenex.radiostreaming.mp4;

import android.util.Log;

import com.zenbenex.radiostreaming.handlers.RecordInfo;
import com.zenbenex.radiostreaming.utils.FileUtils;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.apple.AppleItemListBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.boxes.apple.AppleAlbumBox;
import com.googlecode.mp4parser.boxes.apple.AppleArtist2Box;
import com.googlecode.mp4parser.boxes.apple.AppleArtistBox;
import com.googlecode.mp4parser.boxes.apple.AppleCoverBox;
import com.googlecode.mp4parser.boxes.apple.AppleNameBox;

import java.util.LinkedList;
import java.util.List;

public class MP4Builder extends DefaultMp4Builder
{
	private RecordInfo fileMetaData;
	
	public MP4Builder(RecordInfo fileMetaData)
	{
		this.fileMetaData=fileMetaData;
	}
	
	@Override
	protected FileTypeBox createFileTypeBox(Movie movie)
	{
		List<String> minorBrands=new LinkedList<String>();
        minorBrands.add("M4A ");
        minorBrands.add("mp42");
        minorBrands.add("isom");
		
        // The major brand "M4A " includes its trailing space because brand codes are exactly four
        // characters; the minor version is 0.
        return new FileTypeBox("M4A ",0,minorBrands);
	}
	
	@Override
	protected Box createUdta(Movie movie)
	{
		// The cover file is read each time the builder asks for the user data box.
		byte[] coverFile=FileUtils.readFileBytes(fileMetaData.coverPath);
		// png is always passed as null, so the cover is only ever stored as a JPEG item.
		MP4Metadata metadata=new MP4Metadata(fileMetaData.track,fileMetaData.author,fileMetaData.source,coverFile,null);
		
		return addUserDataBox(metadata);
	}

    private static UserDataBox addUserDataBox(MP4Metadata metadata)
	{
        final UserDataBox udta=new UserDataBox();
        final MetaBox meta=new MetaBox();
        udta.addBox(meta);

        final HandlerBox hdlr=new HandlerBox();
        // The mdir handler type marks the meta box as holding an item list.
        hdlr.setHandlerType("mdir");
        meta.addBox(hdlr);

        final AppleItemListBox ilst=new AppleItemListBox();
        meta.addBox(ilst);

        if (metadata.title!=null)
		{
            final AppleNameBox titleBox=new AppleNameBox();
            titleBox.setValue(metadata.title);
            ilst.addBox(titleBox);
        }
        // Author takes priority for the artist tag and source is the fallback; with both null, no
        // artist item is added.
        if(metadata.author!=null)
		{
            final AppleArtistBox artistBox=new AppleArtistBox();
            artistBox.setValue(metadata.author);
            ilst.addBox(artistBox);
        }
		else if(metadata.source!=null)
		{
            final AppleArtistBox artistBox=new AppleArtistBox();
            artistBox.setValue(metadata.source);
            ilst.addBox(artistBox);
        }

        final AppleArtist2Box artist2Box=new AppleArtist2Box();
        // The album-artist item is always added with a leading space, for example author null and
        // source "Radio X" gives " Radio X".
        artist2Box.setValue(" "+((metadata.author!=null)?metadata.author:metadata.source));
        ilst.addBox(artist2Box);

        // The source also serves as the album name whenever it is set, so it can appear as both
        // artist and album.
        if(metadata.source!=null)
		{
            final AppleAlbumBox albumBox=new AppleAlbumBox();
            albumBox.setValue(metadata.source);
            ilst.addBox(albumBox);
        }
        if(metadata.jpg!=null)
		{
            final AppleCoverBox coverBox=new AppleCoverBox();
            coverBox.setJpg(metadata.jpg);
            ilst.addBox(coverBox);
			Log.i("cover metadata jpg",metadata.jpg+" "+metadata.jpg.length);
        }
        // The JPEG and PNG checks are independent, so one file could carry two cover items.
        if(metadata.png!=null)
		{
            final AppleCoverBox coverBox=new AppleCoverBox();
            coverBox.setPng(metadata.png);
            ilst.addBox(coverBox);
			Log.i("cover metadata png",metadata.png+" "+metadata.png.length);
        }

        return udta;
    }

    /**
     * An immutable holder whose fields keep the passed references as they are, byte arrays
     * included.
     */
    public static final class MP4Metadata
	{
        public final String title;
		public final String author;
		public final String source;
        public final byte[] jpg;
        public final byte[] png;

        public MP4Metadata(String title,String author,String source,byte[] jpg,byte[] png)
		{
            this.title=title;
			this.author=author;
			this.source=source;
            this.jpg=jpg;
            this.png=png;
        }
    }
}
