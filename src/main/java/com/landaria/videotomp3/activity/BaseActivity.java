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
     * logged and the same chain is built again, ended with o() instead of n(). A null fragment
     * throws in both attempts, so the second exception propagates.
     */
    public void addFragment(Fragment fragment, int id){
        try {
            I().b()
                    .I(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .h(id, fragment, fragment.getClass().getName())
                    .l(null)
                    .n();
        }catch (Exception e){
            e.printStackTrace();
            I().b()
                    .I(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .h(id, fragment, fragment.getClass().getName())
                    .l(null)
                    .o();
        }

    }

    /**
     * Same two-attempt pattern as addFragment, using A() instead of h().
     */
    public void replaceFragment(Fragment fragment, int id){
        try {
            I().b()
                    .I(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .A(id, fragment, fragment.getClass().getName())
                    .l(null)
                    .n();
        }catch (Exception e){
            e.printStackTrace();
            I().b()
                    .I(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                            R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                    .A(id, fragment, fragment.getClass().getName())
                    .l(null)
                    .o();
        }

    }

}
