package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

/**
 * Told when the player stops because its STS credentials have expired.
 */
public interface OnTimeExpiredErrorListener {
    void onTimeExpiredError();
}
