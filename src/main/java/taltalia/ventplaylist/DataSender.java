/*
 * Mutable carrier for the currently chosen song and setlist, passed between components as a
 * Parcelable; Beat reads its bpm on each tempo change. A new instance starts with a placeholder
 * title, an empty description, 120 bpm and ids 0.
 */
package taltalia.ventplaylist;

import android.os.Parcel;
import android.os.Parcelable;

public class DataSender  implements Parcelable {
    String setlistTitle;
    String songTitle;
    String songDescription;
    int bpm;
    int songId;
    int setlistId;

    /**
     * Field order must match writeToParcel exactly, because values are read back by position, not
     * by name: two strings, three ints, then the description.
     */
    protected DataSender(Parcel in) {
        setlistTitle = in.readString();
        songTitle = in.readString();
        bpm = in.readInt();
        songId = in.readInt();
        setlistId = in.readInt();
        songDescription = in.readString();
    }

    /**
     * Gives a playable tempo before any song is chosen; Beat also sets 120 on its own instance.
     */
    protected DataSender() {
        setlistTitle="Brak tytułu";
        songTitle="Brak tytułu";
        songDescription="";
        bpm=120;
        songId=0;
        setlistId=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(setlistTitle);
        dest.writeString(songTitle);
        dest.writeInt(bpm);
        dest.writeInt(songId);
        dest.writeInt(setlistId);
        dest.writeString(songDescription);
    }

    public static final Parcelable.Creator<DataSender> CREATOR = new Parcelable.Creator<DataSender>() {
        @Override
        public DataSender createFromParcel(Parcel in) {
            return new DataSender(in);
        }

        @Override
        public DataSender[] newArray(int size) {
            return new DataSender[size];
        }
    };

    public int getSongId() {
        return songId;
    }

    public int getSetlistId() {
        return setlistId;
    }

    public int getBpm () {
        return bpm;
    }

    public String getSetlistTitle() {
        return setlistTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongDescription() {
        return songDescription;
    }

    /**
     * No range check here: Beat divides by this value, so 0 stops all beats and a negative value
     * makes beatMillis negative, so every loop pass plays a beat.
     */
    public void setBpm ( int bpm ) {
        this.bpm = bpm;
    }

    public void setSetlistId(int setlistId) {
        this.setlistId = setlistId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setSongDescription(String songDescription) {
        this.songDescription = songDescription;
    }

    public void setSetlistTitle ( String setlistTitle ) {
        this.setlistTitle = setlistTitle;
    }

    public void setSongTitle ( String songTitle ) {
        this.songTitle = songTitle;
    }
}
