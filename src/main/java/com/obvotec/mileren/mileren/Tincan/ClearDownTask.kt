/*
 * Stops the given LocalServer when the Timer runs this task.
 */
package com.obvotec.mileren.mileren.Tincan

import java.util.TimerTask

class ClearDownTask(val server: LocalServer) : TimerTask() {

        override fun run() {
            server.stop()
        }
    }
