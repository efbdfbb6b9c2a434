package com.lorsavia.gudakcamera;

import androidx.appcompat.app.AppCompatActivity;

public class ImagesActivity extends AppCompatActivity {
}
