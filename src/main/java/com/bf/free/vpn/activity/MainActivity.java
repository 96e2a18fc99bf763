package com.bf.free.vpn.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that LoadingActivity opens once the ad settings are stored.
 */
public class MainActivity extends AppCompatActivity {
}
