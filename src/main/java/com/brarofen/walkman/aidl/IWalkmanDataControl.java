/*
 * Receives player-control calls over Binder and routes them to the abstract play, query and index
 * methods that a subclass implements. Stub.onTransact decodes each incoming call by its
 * TRANSACTION code and checks the interface token. It then reads the arguments in a fixed order,
 * calls the matching method, and writes a no-exception marker followed by any return value. Album,
 * Song and Track values cross the boundary as a presence int (1 or 0) followed, when present, by
 * the object's own parcel form, which lets null pass in both directions. The caller on the other
 * side must write and read fields in exactly this order and numbering.
 */
package com.brarofen.walkman.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brarofen.walkman.model.Album;
import com.brarofen.walkman.model.Song;
import com.brarofen.walkman.model.Track;

public interface IWalkmanDataControl extends IInterface {
  public static abstract class Stub extends Binder implements IWalkmanDataControl {
    /**
     * Registers this object under the interface descriptor, so queryLocalInterface with that name
     * returns it to callers in the same process.
     */
    public Stub() {
      this.attachInterface(this, "com.brarofen.walkman.aidl.IWalkmanDataControl");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.brarofen.walkman.aidl.IWalkmanDataControl");
          return true;
        case TRANSACTION_playAlbum:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          Album album;
          // A leading 0 means the caller sent null; otherwise Album.CREATOR reads the album body
          // that follows. The index is read only after the album, so a caller must write them in
          // that order.
          if (0 != data.readInt()) {
            album = Album.CREATOR.createFromParcel(data);
          } else {
            album = null;
          }
          int index = data.readInt();
          this.playAlbum(album, index);
          reply.writeNoException();
          return true;
        case TRANSACTION_getAlbum:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          Album currentAlbum = this.getCurrentAlbum();
          reply.writeNoException();
          if (currentAlbum != null) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value while it is
            // parceled, and the 1 written just before it tells the reader that an album follows.
            currentAlbum.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_getSong:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          Song currentSong = this.getCurrentSong();
          reply.writeNoException();
          if (currentSong != null) {
            reply.writeInt(1);
            currentSong.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_getIndex:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          int currentIndex = this.getIndex();
          reply.writeNoException();
          reply.writeInt(currentIndex);
          return true;
        // This code maps to setPlayIndex, while TRANSACTION_setSongIndex below maps to
        // setSongIndex; the two are separate methods of the implementation.
        case TRANSACTION_setIndex:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          int playIndex = data.readInt();
          this.setPlayIndex(playIndex);
          reply.writeNoException();
          return true;
        case TRANSACTION_playSong:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          Song song;
          if (0 != data.readInt()) {
            song = Song.CREATOR.createFromParcel(data);
          } else {
            song = null;
          }
          this.playSong(song);
          reply.writeNoException();
          return true;
        case TRANSACTION_setSongIndex:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          int songIndex = data.readInt();
          this.setSongIndex(songIndex);
          reply.writeNoException();
          return true;
        case TRANSACTION_playSongWithInfo:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          // Reads the url, then the path, then the optional song. Either string may arrive as
          // null.
          String url = data.readString();
          String path = data.readString();
          Song cachedSong;
          if (0 != data.readInt()) {
            cachedSong = Song.CREATOR.createFromParcel(data);
          } else {
            cachedSong = null;
          }
          this.playSongWithInfo(url, path, cachedSong);
          reply.writeNoException();
          return true;
        case TRANSACTION_getPlayMode:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          // The play mode crosses as a plain int, not as the PlayMode type.
          int playMode = this.getPlayMode();
          reply.writeNoException();
          reply.writeInt(playMode);
          return true;
        case TRANSACTION_getTrack:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanDataControl");
          Track currentTrack = this.getCurrentTrack();
          reply.writeNoException();
          if (currentTrack != null) {
            reply.writeInt(1);
            currentTrack.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
      }
      // Codes not handled above go to Binder's default onTransact.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION, and a caller must use the same values, since a
     * shifted code reaches a different case or the default handler.
     */
    private static final int TRANSACTION_playAlbum = FIRST_CALL_TRANSACTION + 0;
    private static final int TRANSACTION_getAlbum = FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_getSong = FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_getIndex = FIRST_CALL_TRANSACTION + 3;
    private static final int TRANSACTION_setIndex = FIRST_CALL_TRANSACTION + 4;
    private static final int TRANSACTION_playSong = FIRST_CALL_TRANSACTION + 5;
    private static final int TRANSACTION_setSongIndex = FIRST_CALL_TRANSACTION + 6;
    private static final int TRANSACTION_playSongWithInfo = FIRST_CALL_TRANSACTION + 7;
    private static final int TRANSACTION_getPlayMode = FIRST_CALL_TRANSACTION + 8;
    private static final int TRANSACTION_getTrack = FIRST_CALL_TRANSACTION + 9;
  }

  /**
   * Play an album
   * 
   * @param album
   *          the album that ready to play
   * @param index
   *          the play index to begin
   * */
  public void playAlbum(Album album, int index);

  /**
   * Set PlayIndex in current album
   * 
   * @param index
   *          the index
   * */
  public void setPlayIndex(int index);

  /**
   * Play song with cache information
   * 
   * @param url
   *          the url of this song
   * @param path
   *          the cache path of this song
   * @param song
   *          the instance of song
   * */
  public void playSongWithInfo(String url, String path, Song song);

  /**
   * Play song
   * 
   * @param song
   *          the instance of song
   * */
  public void playSong(Song song);

  /**
   * Get current album
   * 
   * @return the instance of album
   * */
  public Album getCurrentAlbum();

  /**
   * Get current song
   * 
   * @return the instance of song
   * */
  public Song getCurrentSong();

  /**
   * Get play mode
   * 
   * @return the play mode
   * */
  public int getPlayMode();

  /**
   * Get Track
   * 
   * @return the instance of Track
   * */
  public Track getCurrentTrack();

  /**
   * Set current index of song list.
   * 
   * @param index
   *          The index is belong to a song.
   * */
  public void setSongIndex(int index);

  /**
   * Get current index of song list.
   * 
   * @return the value of index which is in song list.
   * */
  public int getIndex();

}
