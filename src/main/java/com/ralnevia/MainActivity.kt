package com.ralnevia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.ralnevia.ui.MainScreen
import com.ralnevia.ui.theme.BestomartTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BestomartTheme {
                MainScreen()
            }
        }
    }
}
