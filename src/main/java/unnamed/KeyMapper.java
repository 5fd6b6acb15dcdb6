/*
 * Translates key codes into bit masks that a caller can OR into an input state; digit and symbol
 * codes map the same way everywhere, while negative codes go through one of two tables picked by
 * the platform type passed to the constructor.
 */
package unnamed;

/**
 * KeyMapper: translates key codes to input bit masks.
 */
public final class KeyMapper {

  private int platform;

  public KeyMapper(int platformType) {
    platform = platformType;
  }

  /**
   * Codes 48 to 57, the digits 0 to 9, give bits 1 through 512; each table's first five negative
   * codes add a new bit to a digit's bit, e.g. 1028 is 1024 plus the 4 of code 50.
   */
  public final int keyToMask(int keyCode) {
    switch (keyCode) {
    case 10: return 1048576;
    case 11: return 2097152;
    case 35: return 524288;
    case 42: return 262144;
    case 48: return 1;
    case 49: return 2;
    case 50: return 4;
    case 51: return 8;
    case 52: return 16;
    case 53: return 32;
    case 54: return 64;
    case 55: return 128;
    case 56: return 256;
    case 57: return 512;
    default:
      // A platform value other than 0 or 1 matches neither table, so every negative code then
      // yields 0, as does any unlisted code.
      if (platform == 0) {
        if (keyCode == -1) return 1028;
        if (keyCode == -2) return 2304;
        if (keyCode == -3) return 4112;
        if (keyCode == -4) return 8256;
        if (keyCode == -5) return 16416;
        if (keyCode == -6) return 32768;
        if (keyCode == -7) return 65536;
      }
      if (platform == 1) {
        if (keyCode == -1)  return 1028;
        if (keyCode == -6)  return 2304;
        if (keyCode == -2)  return 4112;
        if (keyCode == -5)  return 8256;
        if (keyCode == -20) return 16416;
        if (keyCode == -21) return 32768;
        if (keyCode == -22) return 65536;
      }
      return 0;
    }
  }
}
