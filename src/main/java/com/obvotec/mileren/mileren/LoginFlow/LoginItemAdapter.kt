package com.obvotec.mileren.mileren.LoginFlow

import com.obvotec.mileren.mileren.LoginFlow.Register.LegalInfoAdapter

/** The account screen's document list: LegalInfoAdapter over the "user-info" folder. */
fun LoginItemAdapter(loginController: LoginController, items: ArrayList<String>) =
    LegalInfoAdapter(loginController, items, "user-info")
