package com.evrotec.lovebuildingmaterials.activity.littlevideo.sts;

/**
 * Told when the player's STS credentials have expired.
 */
public interface OnStsInfoExpiredListener {
    /**
     * The credentials expired while playing; the listener fetches new ones.
     */
    void onTimeExpired();

    /**
     * 返回当前的STS凭证
     */
    StsTokenInfo refreshSts();
}
