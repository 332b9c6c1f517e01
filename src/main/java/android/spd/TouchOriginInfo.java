/*
 * Carries a direction value and x/y offsets through a Parcel as three ints. The Parcel
 * constructor, used by CREATOR, reads dir, x_offset and y_offset in the order writeToParcel writes
 * them. Changing one side without the other would shift every field after the change.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchOriginInfo implements Parcelable {
  public int dir;
  public int x_offset;
  public int y_offset;

  /**
   * The fields stay zero until the caller sets them.
   */
  public TouchOriginInfo(){}

  protected TouchOriginInfo(Parcel parcel) {
    dir = parcel.readInt();
    x_offset = parcel.readInt();
    y_offset = parcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(dir);
    parcel.writeInt(x_offset);
    parcel.writeInt(y_offset);
  }

  public static final Creator<TouchOriginInfo> CREATOR = new Creator<TouchOriginInfo>() {
    @Override
    public TouchOriginInfo createFromParcel(Parcel in) {
      return new TouchOriginInfo(in);
    }

    @Override
    public TouchOriginInfo[] newArray(int size) {
      return new TouchOriginInfo[size];
    }
  };

  @Override
  public String toString() {
    return "TouchOriginInfo{" +
            "dir=" + dir +
            ", x_offset=" + x_offset +
            ", y_offset=" + y_offset +
            '}';
  }
}
