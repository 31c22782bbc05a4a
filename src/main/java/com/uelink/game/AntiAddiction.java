/*
 * Decides whether a minor may play at this moment by reading the replaceable clock in China time,
 * so tests can fix the moment by swapping the clock.
 */
package com.uelink.game;

import android.app.Application;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * The minors' play-time rule: play only on Friday, Saturday and Sunday from 20:00 to 21:00
 * China time.
 */
public class AntiAddiction {
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    /** The time source of the rule. */
    public static Clock clock = Clock.system(CHINA);

    /** The rule reads only the clock, so nothing of the app is kept. */
    public static void init(Application app) {
    }

    public static boolean isPlayTimeAllowed() {
        // withZone makes the rule ignore the clock's own zone, so a clock fixed at 12:30 UTC reads
        // as 20:30 here.
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(CHINA));
        DayOfWeek day = now.getDayOfWeek();
        boolean playDay = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        // Hour 20 covers 20:00 through 20:59:59, so 21:00 is already refused.
        return playDay && now.getHour() == 20;
    }
}
