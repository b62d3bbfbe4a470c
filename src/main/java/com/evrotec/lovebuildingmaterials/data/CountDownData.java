/*
 * Countdown response: data.activity_info carries current, begin and end times and remaining
 * seconds as longs.
 */
package com.evrotec.lovebuildingmaterials.data;

public class CountDownData extends BaseData {
    public CountDownInfo data;

    public class CountDownInfo{
        public CountDown activity_info;
    }

    public class CountDown{
        public long current_time;
        public long begin_time;
        public long end_time;
        public long surplus_second;
    }
}
