/*
 * Holds a count and an array of TouchKey entries for transport in a Parcel. The count and the
 * array are written separately, so the length of the array read back comes from the Parcel's own
 * length prefix, not from mTouchKeyNum. Both reading paths build a fresh array.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TouchKeyInfo implements Parcelable {
  public int mTouchKeyNum;
  public TouchKey[] mTouchKey;


  public TouchKeyInfo(){
    mTouchKeyNum=0;
    // Starts with 64 null slots; writeTypedArray records null entries, and they come back as null.
    mTouchKey = new TouchKey[64];
  }
  public TouchKeyInfo(TouchKeyInfo touchKeyInfo){
    mTouchKeyNum = touchKeyInfo.mTouchKeyNum;
    // Shares the source's array instead of copying it, so a change to an entry shows up in both
    // objects.
    mTouchKey=touchKeyInfo.mTouchKey;
  }

  protected TouchKeyInfo(Parcel parcel) {
    mTouchKeyNum = parcel.readInt();
    mTouchKey=parcel.createTypedArray(TouchKey.CREATOR);

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(mTouchKeyNum);
    parcel.writeTypedArray(mTouchKey,i);

  }
  public void readFromParcel(Parcel parcel) {
    mTouchKeyNum = parcel.readInt();
    mTouchKey=parcel.createTypedArray(TouchKey.CREATOR);

  }
  public static final Creator<TouchKeyInfo> CREATOR = new Creator<TouchKeyInfo>() {
    @Override
    public TouchKeyInfo createFromParcel(Parcel in) {
      return new TouchKeyInfo(in);
    }

    @Override
    public TouchKeyInfo[] newArray(int size) {
      return new TouchKeyInfo[size];
    }
  };

  @Override
  public String toString() {
    return "TouchKeyInfo{" +
            "mTouchKeyNum=" + mTouchKeyNum +
            ", mTouchKey=" + Arrays.toString(mTouchKey) +
            '}';
  }
}
