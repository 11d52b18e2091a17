package com.obvotec.mileren.mileren

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.obvotec.mileren.mileren.HomeActivity.ViewContentFragment.ChatBotFragment

/**
 * Hosts ChatBotFragment for a chatbot:// action. The extras "uri", "name" and "uid" become the
 * fragment's arguments "uri", "name" and "userid".
 */
class ChatBotActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start. After recreation the fragment manager restores the fragment with
        // its arguments, and replacing it again would discard it.
        if (savedInstanceState == null) {
            val fragment = ChatBotFragment()
            fragment.arguments = bundleOf(
                "uri" to intent.getStringExtra("uri"),
                "name" to intent.getStringExtra("name"),
                "userid" to intent.getStringExtra("uid")
            )
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
