/*
 * Describes one key as a position, a pair of offsets and a code, sent through a Parcel as five
 * ints. The Parcel constructor reads the ints back in the order writeToParcel writes them (x, y,
 * x_offset, y_offset, code). The copy constructor duplicates every field into a new object.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchKey implements Parcelable {
  public int x;
  public int y;
  public int x_offset;
  public int y_offset;

  public int code; // Key code

  public TouchKey(){}

  /**
   * Copies the values field by field, so later changes to either object do not affect the other.
   */
  public TouchKey(TouchKey in){
    x = in.x;
    y = in.y;
    x_offset = in.x_offset;
    y_offset = in.y_offset;
    code = in.code;
  }

  protected TouchKey(Parcel parcel) {
    x = parcel.readInt();
    y = parcel.readInt();
    x_offset = parcel.readInt();
    y_offset = parcel.readInt();
    code = parcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(x);
    parcel.writeInt(y);
    parcel.writeInt(x_offset);
    parcel.writeInt(y_offset);
    parcel.writeInt(code);

  }

  public static final Creator<TouchKey> CREATOR = new Creator<TouchKey>() {
    @Override
    public TouchKey createFromParcel(Parcel in) {
      return new TouchKey(in);
    }

    @Override
    public TouchKey[] newArray(int size) {
      return new TouchKey[size];
    }
  };

  @Override
  public String toString() {
    return "TouchKey{" +
            "x=" + x +
            ", y=" + y +
            ", x_offset=" + x_offset +
            ", y_offset=" + y_offset +
            ", code=" + code +
            '}';
  }
}
