/*
 * Carries a rectangle given by start and end corner coordinates through a Parcel as four ints. The
 * Parcel constructor, reached through CREATOR, reads the fields back in the same order
 * writeToParcel writes them, so the two must change together.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchArea implements Parcelable{
  public int start_x;
  public int start_y;
  public int end_x;
  public int end_y;

  public TouchArea(){}

  protected TouchArea(Parcel parcel) {
    start_x = parcel.readInt();
    start_y = parcel.readInt();
    end_x = parcel.readInt();
    end_y = parcel.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(start_x);
    parcel.writeInt(start_y);
    parcel.writeInt(end_x);
    parcel.writeInt(end_y);
  }

  /**
   * CREATOR lets Parcel helpers such as readTypedObject rebuild instances; TouchAreaInfo relies on
   * it for its nested field.
   */
  public static final Creator<TouchArea> CREATOR = new Creator<TouchArea>() {
    @Override
    public TouchArea createFromParcel(Parcel in) {
      return new TouchArea(in);
    }

    @Override
    public TouchArea[] newArray(int size) {
      return new TouchArea[size];
    }
  };

  @Override
  public String toString() {
    return "TouchArea{" +
            "start_x=" + start_x +
            ", start_y=" + start_y +
            ", end_x=" + end_x +
            ", end_y=" + end_y +
            '}';
  }
}
