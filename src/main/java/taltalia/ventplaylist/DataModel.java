/*
 * Row holder for lists of setlists and of songs; each constructor fills only the fields of one
 * kind of row, leaving the rest null or 0. It is Parcelable so rows can be passed between
 * components, but only six fields travel: setlistTitle, setlistId, songTitle, bpm, songId and
 * songSetId.
 */
package taltalia.ventplaylist;

import android.os.Parcel;
import android.os.Parcelable;

public class DataModel implements Parcelable {
    private String setlistTitle;
    private String songTitle;
    private String songDescription;
    private int bpm;
    private int songId;
    private int setlistId;
    private int songSetId;
    private int songOrder;
    private int order;

    /**
     * Setlist row: all song fields stay null or 0.
     */
    public DataModel(int setlistId, String setlistTitle) {
        this.setlistId = setlistId;
        this.setlistTitle = setlistTitle;
    }

    /**
     * Setlist row with a position; order has no getter and is not written to a Parcel.
     */
    public DataModel(int setlistId, String setlistTitle, int order) {
        this.setlistId = setlistId;
        this.setlistTitle = setlistTitle;
        this.order = order;
    }

    /**
     * Song rows: the four song constructors differ only in whether songDescription and songOrder
     * are set.
     */
    public DataModel(int songId, String songTitle, int bpm, int songSetId) {
        this.songId = songId;
        this.bpm = bpm;
        this.songTitle = songTitle;
        this.songSetId = songSetId;
    }

    public DataModel(int songId, String songTitle, String songDescription, int bpm, int songSetId) {
        this.songId = songId;
        this.bpm = bpm;
        this.songTitle = songTitle;
        this.songDescription = songDescription;
        this.songSetId = songSetId;
    }

    public DataModel(int songId, String songTitle, int bpm, int songSetId, int songOrder) {
        this.songId = songId;
        this.bpm = bpm;
        this.songTitle = songTitle;
        this.songSetId = songSetId;
        this.songOrder = songOrder;
    }

    public DataModel(int songId, String songTitle, String songDescription, int bpm, int songSetId, int songOrder) {
        this.songId = songId;
        this.bpm = bpm;
        this.songTitle = songTitle;
        this.songDescription = songDescription;
        this.songSetId = songSetId;
        this.songOrder = songOrder;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other puts
     * values into the wrong fields. songDescription, songOrder and order come back as null or 0
     * after a round trip.
     */
    protected DataModel(Parcel in) {
        setlistTitle = in.readString();
        setlistId = in.readInt();
        songTitle = in.readString();
        bpm = in.readInt();
        songId = in.readInt();
        songSetId = in.readInt();
    }

    public String getSetlistTitle() {return setlistTitle;}
    public int getSetlistId() {return setlistId;}
    public String getSongTitle() {return songTitle;}
    public String getSongDescription() {return songDescription;}
    public int getBpm() {return bpm;}
    public int getSongId() {return songId;}
    public int getSongSetId() {return songSetId;}

    public void setSetlistTitle(String setlistTitle) {this.setlistTitle = setlistTitle;}
    public void setSetlistId(int setlistId) {this.setlistId = setlistId;}
    public void setSongTitle(String songTitle) {this.songTitle = songTitle;}
    public void setBpm(int bpm) {this.bpm = bpm;}
    public void setSongId(int songId) {this.songId = songId;}

    /**
     * 0 because none of the parcelled fields are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(setlistTitle);
        dest.writeInt(setlistId);
        dest.writeString(songTitle);
        dest.writeInt(bpm);
        dest.writeInt(songId);
        dest.writeInt(songSetId);
    }

    /**
     * Android calls this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<DataModel> CREATOR = new Parcelable.Creator<DataModel>() {
        @Override
        public DataModel createFromParcel(Parcel in) {
            return new DataModel(in);
        }

        @Override
        public DataModel[] newArray(int size) {
            return new DataModel[size];
        }
    };

}
