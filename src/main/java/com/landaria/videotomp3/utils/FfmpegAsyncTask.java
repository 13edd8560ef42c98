/*
 * Passes the stored argument array to d_2.d on a background thread, then on the main thread hands
 * that integer and Config.i() to callback.a. Arguments given to execute are ignored; only those
 * from the constructor are used. A null callback means nothing is reported.
 */
package com.landaria.videotomp3.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;

public class FfmpegAsyncTask extends AsyncTask<String, Integer, Integer> {
    private final String[] commandArgs;
    private final com.arthenica.mobileffmpeg.p.e_2 callback;

    public FfmpegAsyncTask(String[] commandArgs, com.arthenica.mobileffmpeg.p.e_2 callback) {
        this.commandArgs = commandArgs;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return com.arthenica.mobileffmpeg.d_2.d(commandArgs);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (callback != null) {
            callback.a(integer, Config.i());
        }
    }
}
