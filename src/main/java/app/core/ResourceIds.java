/*
 * Holds named int constants listed in alphabetical name order, with values rising in that same
 * order. They are compile-time constants, so classes using them inline the values and must be
 * rebuilt when one changes. Of the keyboard_ entries, am, gre, gu, kan, ko, ku, my, pa, si, th, tm
 * and yi each have a _shifted partner.
 */
package app.core;

public final class ResourceIds {
  public static final int channels_scene=2131951616;

  public static final int kbd_popup_template=2131951618;

  public static final int keyboard_am=2131951619;

  public static final int keyboard_am_shifted=2131951620;

  public static final int keyboard_arm=2131951621;

  public static final int keyboard_bn=2131951622;

  /**
   * Uses the suffix _shift, unlike the other partner entries, which end in _shifted, so it must be
   * looked up by this exact name.
   */
  public static final int keyboard_bn_shift=2131951623;

  /**
   * Has no method_ entry with the same suffix.
   */
  public static final int keyboard_def=2131951624;

  public static final int keyboard_fa=2131951625;

  public static final int keyboard_ge=2131951626;

  public static final int keyboard_gre=2131951627;

  public static final int keyboard_gre_shifted=2131951628;

  public static final int keyboard_gu=2131951629;

  public static final int keyboard_gu_shifted=2131951630;

  public static final int keyboard_hindi=2131951631;

  public static final int keyboard_kan=2131951632;

  public static final int keyboard_kan_shifted=2131951633;

  public static final int keyboard_ko=2131951634;

  public static final int keyboard_ko_shifted=2131951635;

  public static final int keyboard_ku=2131951636;

  public static final int keyboard_ku_shifted=2131951637;

  public static final int keyboard_lao=2131951638;

  public static final int keyboard_my=2131951639;

  public static final int keyboard_my_shifted=2131951640;

  public static final int keyboard_nep=2131951641;

  public static final int keyboard_pa=2131951642;

  public static final int keyboard_pa_shifted=2131951643;

  public static final int keyboard_si=2131951644;

  public static final int keyboard_si_shifted=2131951645;

  public static final int keyboard_sk=2131951646;

  /**
   * No method_sq exists, and the nearest method_ name is method_sqi.
   */
  public static final int keyboard_sq=2131951647;

  public static final int keyboard_th=2131951648;

  public static final int keyboard_th_shifted=2131951649;

  public static final int keyboard_tm=2131951650;

  public static final int keyboard_tm_shifted=2131951651;

  public static final int keyboard_ur=2131951652;

  public static final int keyboard_yi=2131951653;

  public static final int keyboard_yi_shifted=2131951654;

  /**
   * The method_ group starts here, and its suffixes match the keyboard_ ones except for mr, which
   * has no keyboard_ entry, and sqi.
   */
  public static final int method_am=2131951655;

  public static final int method_arm=2131951656;

  public static final int method_bn=2131951657;

  public static final int method_fa=2131951658;

  public static final int method_ge=2131951659;

  public static final int method_gre=2131951660;

  public static final int method_gu=2131951661;

  public static final int method_hindi=2131951662;

  public static final int method_kan=2131951663;

  public static final int method_ko=2131951664;

  public static final int method_ku=2131951665;

  public static final int method_lao=2131951666;

  public static final int method_mr=2131951667;

  public static final int method_my=2131951668;

  public static final int method_nep=2131951669;

  public static final int method_pa=2131951670;

  public static final int method_si=2131951671;

  public static final int method_sk=2131951672;

  public static final int method_sqi=2131951673;

  public static final int method_th=2131951674;

  public static final int method_tm=2131951675;

  public static final int method_ur=2131951676;

  public static final int method_yi=2131951677;

  /**
   * The entries from here on fall outside the keyboard_ and method_ groups.
   */
  public static final int popup_compound_consonants=2131951678;

  public static final int popup_zwnj_zwj=2131951679;

  public static final int preferences=2131951680;

  public static final int qwerty_np_eng=2131951681;

  public static final int searchable=2131951682;

  public static final int standalone_badge=2131951683;

  public static final int standalone_badge_gravity_bottom_end=2131951684;

  public static final int standalone_badge_gravity_bottom_start=2131951685;

  public static final int standalone_badge_gravity_top_start=2131951686;

  public static final int standalone_badge_offset=2131951687;
}
