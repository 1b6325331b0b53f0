/*
 * Lists two size units; their ordinals follow declaration order, so PX is 0 and DP is 1.
 */
package sticker.model;

public enum SizeUnit {
  PX,
  DP
}
