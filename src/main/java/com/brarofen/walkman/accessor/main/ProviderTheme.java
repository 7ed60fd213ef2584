/*
 * Pairs each music provider with the colour and progress-bar drawable the player screen uses for
 * it, keyed by a string read from app resources. fromKey turns a provider key into its theme and
 * falls back to DEFAULT, so callers always get a usable theme.
 */
package com.brarofen.walkman.accessor.main;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.p4.webdownload.lib.R;

public enum ProviderTheme {

  DEFAULT(R.string.p4_walkman_provider_default_name, R.color.walkman_default_theme_color,
      R.drawable.walkman_progress_horizontal), BAIDU(R.string.p4_walkman_provider_baidu_key,
      R.color.walkman_baidu_theme_color, R.drawable.walkman_progress_horizontal_baidu), QQ(
      R.string.p4_walkman_provider_qq_key, R.color.walkman_qq_theme_color,
      R.drawable.walkman_progress_horizontal_qq), XIAMI(R.string.p4_walkman_provider_xiami_key,
      R.color.walkman_xiami_theme_color, R.drawable.walkman_progress_horizontal_xiami), DUOMI(
      R.string.p4_walkman_provider_duomi_key, R.color.walkman_duomi_theme_color,
      R.drawable.walkman_progress_horizontal_duomi), KUGOU(R.string.p4_walkman_provider_kugou_key,
      R.color.walkman_kugou_theme_color, R.drawable.walkman_progress_horizontal_kugou), DONGTING(
      R.string.p4_walkman_provider_dongting_key, R.color.walkman_dongting_theme_color,
      R.drawable.walkman_progress_horizontal_dongting), NETEASE(
      R.string.p4_walkman_provider_163_key, R.color.walkman_163_theme_color,
      R.drawable.walkman_progress_horizontal_163);

  private String key;
  private int themeColor;
  private int progressStyle;

  ProviderTheme(int keyRes, int themeColor, int progressStyle) {
    // Resolved once, when the enum class is first used, so GlobalConfig's application context must
    // already be set by then.
    key = GlobalConfig.getAppContext().getString(keyRes);
    this.themeColor = themeColor;
    this.progressStyle = progressStyle;
  }

  /**
   * Linear scan over all constants comparing their resource keys; a null or unmatched key falls
   * through to DEFAULT.
   */
  public static ProviderTheme fromKey(String key) {
    for (ProviderTheme providerTheme : values()) {
      if (providerTheme.getKey().equals(key)) {
        return providerTheme;
      }
    }
    return DEFAULT;
  }

  public String getKey() {
    return key;
  }

  public int getThemeColor() {
    return themeColor;
  }

  public int getProgressStyle() {
    return progressStyle;
  }
}
