package com.landaria.videotomp3.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.landaria.videotomp3.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onStop and cleared in onResume, so it is true between onStop and the next onResume,
     * not merely while paused. MainActivity reads it before showing an interstitial.
     */
    public  boolean paused = false;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
    }

    /**
     * Tags the fragment with its class name. If the first chain throws, the exception is only
     * logged and the same chain is built again, ended with commitAllowingStateLoss() instead of commit(). A null fragment
     * throws in both attempts, so the second exception propagates.
     */
    public void addFragment(Fragment fragment, int id){
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .add(id, fragment, fragment.getClass().getName())
                    .addToBackStack(null)
                    .commit();
        }catch (Exception e){
            e.printStackTrace();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .add(id, fragment, fragment.getClass().getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

    }

    /**
     * Same two-attempt pattern as addFragment, using replace() instead of add().
     */
    public void replaceFragment(Fragment fragment, int id){
        try {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .replace(id, fragment, fragment.getClass().getName())
                    .addToBackStack(null)
                    .commit();
        }catch (Exception e){
            e.printStackTrace();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .replace(id, fragment, fragment.getClass().getName())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

    }

}
