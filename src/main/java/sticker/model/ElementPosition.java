/*
 * Stores an element's placement on a canvas in density-independent units (offset, rotation, size
 * and the canvas width) plus three strings, all mapped by Gson to the annotated names. Setters
 * take a value and a SizeUnit and divide PX input by the display density before storing. Getters
 * multiply back, so callers can work in pixels while the stored form stays device-independent.
 * getPath and getRectF turn the stored values into drawing geometry.
 */
package sticker.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ElementPosition {
  /**
   * Not serialized and needed only for PX conversions, so a deserialized instance must get
   * setContext before any call passing SizeUnit.PX, or toDp and toPx throw.
   */
  private transient Context context;

  @SerializedName(value = "canvasWidth")
  private final int canvasWidth;
  @SerializedName(value = "transX")
  private float transX;
  @SerializedName(value = "transY")
  private float transY;
  @SerializedName(value = "rotate")
  private float rotate;
  @SerializedName(value = "width")
  private int width;
  @SerializedName(value = "height")
  private int height;
  @SerializedName(value = "data1")
  private String data1;
  @SerializedName(value = "data2")
  private String data2;
  @SerializedName(value = "data3")
  private String data3;

  public ElementPosition(Context context, int canvasWidth) {
    this.context = context;
    // The incoming width is always taken as pixels: at density 2.75, 1080 px becomes 1080 / 2.75 =
    // 392.7, stored as 393.
    this.canvasWidth = Math.round(toDp(canvasWidth, SizeUnit.PX));
  }

  /**
   * Only PX is converted, by dividing by the display density; a null or any other unit returns the
   * value unchanged, so such calls need no Context.
   */
  private float toDp(final float size, final SizeUnit unit) {
    if (unit == null) {
      return size;
    }
    switch (unit) {
      case PX:
        if (context == null) {
          throw new RuntimeException("The context in position bean is null.");
        }
        final float px = context.getResources().getDisplayMetrics().density;
        return size / px;
      default:
        return size;
    }
  }

  /**
   * Inverse of toDp: 393 at density 2.75 reads back as 1080.75 px, which the int getters round to
   * 1081, so a round trip can drift by a pixel.
   */
  private float toPx(final float size, final SizeUnit unit) {
    if (unit == null) {
      return size;
    }
    switch (unit) {
      case PX:
        if (context == null) {
          throw new RuntimeException("The context in position bean is null.");
        }
        final float px = context.getResources().getDisplayMetrics().density;
        return size * px;
      default:
        return size;
    }
  }

  /**
   * Shares the source's Context; every other field is a primitive or a String.
   */
  public ElementPosition(ElementPosition positionBean) {
    this.context = positionBean.context;
    this.canvasWidth = positionBean.canvasWidth;
    this.transX = positionBean.transX;
    this.transY = positionBean.transY;
    this.rotate = positionBean.rotate;
    this.width = positionBean.width;
    this.height = positionBean.height;
    this.data1 = positionBean.data1;
    this.data2 = positionBean.data2;
    this.data3 = positionBean.data3;
  }

  public void setHeight(int height, SizeUnit unit) {
    // Kept as whole units, so a 101 px height at density 2.75 (36.7) is stored as 37.
    this.height = Math.round(toDp(height, unit));
  }

  public int getCanvasWidth(SizeUnit unit) {
    return Math.round(toPx(canvasWidth, unit));
  }

  public int getWidth(SizeUnit unit) {
    return Math.round(toPx(width, unit));
  }

  public void setWidth(int width, SizeUnit unit) {
    this.width = Math.round(toDp(width, unit));
  }

  public void setTransX(float transX, SizeUnit unit) {
    this.transX = toDp(transX, unit);
  }

  public float getTransX(SizeUnit unit) {
    return toPx(transX, unit);
  }

  public float getTransY(SizeUnit unit) {
    return toPx(transY, unit);
  }

  public float getRotate() {
    return rotate;
  }

  public void setTransY(float transY, SizeUnit unit) {
    this.transY = toDp(transY, unit);
  }

  public void setRotate(float rotate) {
    this.rotate = rotate;
  }

  /**
   * Offsets are compared after rounding so small float drift is ignored, while rotation must match
   * exactly; hashCode rounds the same way, so equal objects hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ElementPosition that = (ElementPosition) o;
    return canvasWidth == that.canvasWidth &&
            Math.round(that.transX) == Math.round(transX) &&
            Math.round(that.transY) == Math.round(transY) &&
            Float.compare(that.rotate, rotate) == 0 &&
            width == that.width &&
            height == that.height &&
            Objects.equals(data1, that.data1) &&
            Objects.equals(data2, that.data2) &&
            Objects.equals(data3, that.data3);
  }

  /**
   * Draws the outline at the origin, rotates it about its own centre, then moves it to the offset;
   * translating first would make the rotation pivot on the wrong point.
   */
  public Path getPath(SizeUnit unit) {
    Path path = new Path();

    float transX = toPx(this.transX, unit);
    float transY = toPx(this.transY, unit);
    float widthPx = toPx(this.width, unit);
    float heightPx = toPx(this.height, unit);

    path.moveTo(0, 0); // 从元素的左上角开始
    path.lineTo(widthPx, 0); // 到元素的右上角
    path.lineTo(widthPx, heightPx); // 到元素的右下角
    path.lineTo(0, heightPx); // 到元素的左下角
    path.close(); // 闭合路径回到左上角

    Matrix matrix = new Matrix();
    // 以元素的中心点为旋转中心
    matrix.postRotate(rotate, widthPx / 2, heightPx / 2);
    matrix.postTranslate(transX, transY);

    path.transform(matrix);
    return path;
  }

  @Override
  public int hashCode() {
    return Objects.hash(canvasWidth, Math.round(transX), Math.round(transY), rotate, width, height, data1, data2, data3);
  }

  public int getHeight(SizeUnit unit) {
    return Math.round(toPx(height, unit));
  }

  /**
   * Axis-aligned bounds that ignore rotation; since toPx is linear, converting transX + width
   * equals adding the two converted parts.
   */
  public RectF getRectF(SizeUnit unit) {
    RectF rectF = new RectF();
    rectF.left = toPx(transX, unit);
    rectF.top = toPx(transY, unit);
    rectF.right = toPx(transX + width, unit) ;
    rectF.bottom = toPx(transY + height, unit);
    return rectF;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Unlike the setters, width and height are truncated here, so 99.9 becomes 99 rather than 100.
   */
  public void setRect(RectF rectF, float rotation, SizeUnit unit) {
    this.transX = toDp(rectF.left, unit);
    this.transY = toDp(rectF.top, unit);
    this.width = (int) toDp(rectF.width(), unit);
    this.height = (int) toDp(rectF.height(), unit);
    this.rotate = rotation;
  }

}
