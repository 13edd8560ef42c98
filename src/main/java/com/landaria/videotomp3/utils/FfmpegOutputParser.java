/*
 * Pulls substrings out of text by regular expression: fixed patterns for the audio codec and the
 * sample rate, and caller-supplied patterns that return the first, last or second match. Each
 * method compiles its pattern on every call and returns an empty string when nothing matches,
 * never null.
 */
package com.landaria.videotomp3.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegOutputParser {
    /**
     * group(0) is the whole match, so the prefix stays. For "Stream #0:1: Audio: aac (LC), 44100
     * Hz" this returns "Audio: aac", not "aac".
     */
    public static String findAudioCodec(String output) {
        Pattern pattern = Pattern.compile("Audio: ([\\w]+)");
        Matcher matcher = pattern.matcher(output);
        String result = "";
        if (matcher.find()) {
            result = matcher.group(0);
        }
        return result;
    }

    public static String findSampleRate(String output) {
        // The match keeps its leading space and unit, so the same line yields " 44100 Hz" and a
        // caller wanting the number must trim and strip it.
        Pattern pattern = Pattern.compile(" ([\\d]+) Hz");
        Matcher matcher = pattern.matcher(output);
        String result = "";
        if (matcher.find()) {
            result = matcher.group(0);
        }
        return result;
    }

    public static String findFirstMatch(String output, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(output);
        String result = "";
        if (matcher.find()) {
            result = matcher.group(0);
        }
        return result;
    }

    /**
     * Each match overwrites result, so after the loop it holds the final one. For example, regex
     * \d+ on "a1b22c333" returns "333".
     */
    public static String findLastMatch(String output, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(output);
        String result = "";
        while (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    /**
     * Returns the second match when there are at least two, otherwise the only one. So \d+ gives
     * "22" for "a1b22" but "1" for "a1".
     */
    public static String findSecondMatch(String output, String regex) {
        List<String> allMatches = new ArrayList<String>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(output);
        while (matcher.find()) {
            allMatches.add(matcher.group());
        }
        if (allMatches.size() == 0) {
            return "";
        }
        if (allMatches.size() >= 2) {
            return allMatches.get(1);
        }
        return allMatches.get(0);
    }
}
