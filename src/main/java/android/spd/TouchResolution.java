/*
 * Carries maximum x and y values through a Parcel as two ints. CREATOR rebuilds them as a new
 * instance, and readFromParcel overwrites an existing one in place. Both read abs_x_max before
 * abs_y_max, to match writeToParcel.
 */
package android.spd;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchResolution implements Parcelable{
  public int abs_x_max;
  public int abs_y_max;

  public TouchResolution(){}

  protected TouchResolution(Parcel parcel) {
    abs_x_max = parcel.readInt();
    abs_y_max = parcel.readInt();
  }



  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(abs_x_max);
    parcel.writeInt(abs_y_max);

  }
  /**
   * Expects the Parcel to be positioned at the start of this object's two ints.
   */
  public void readFromParcel(Parcel parcel){
    abs_x_max = parcel.readInt();
    abs_y_max = parcel.readInt();
  }
  public static final Creator<TouchResolution> CREATOR = new Creator<TouchResolution>() {
    @Override
    public TouchResolution createFromParcel(Parcel in) {
      return new TouchResolution(in);
    }

    @Override
    public TouchResolution[] newArray(int size) {
      return new TouchResolution[size];
    }
  };

  @Override
  public String toString() {
    return "TouchResolution{" +
            "abs_x_max=" + abs_x_max +
            ", abs_y_max=" + abs_y_max +
            '}';
  }
}
