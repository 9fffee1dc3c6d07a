package com.valmetro.bussumberjayatelolet.telolet;

final class TimeFormatter {

    // "0:00", "1:05", and "1:02:03" past an hour
    static String format(int millis) {
        // Negative times show as 0:00. For example, 3723000 ms gives 3723 s, which is 1 h, 2 min
        // and 3 s, so the result is "1:02:03"; 65000 ms gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}
