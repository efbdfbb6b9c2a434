package com.lorsavia.gudakcamera;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {
}
