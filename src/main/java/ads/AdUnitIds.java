package ads;

import com.cocos.game.R;

/**
 * String resource ids of the AdMob ad units.
 */
public final class AdUnitIds {
    public static final int banner = R.string.admob_banner;
    public static final int interstitial = R.string.admob_interstitial;
    public static final int rewarded = R.string.admob_rewarded;
}
