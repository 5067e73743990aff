package com.kt.ktmyr

import androidx.appcompat.app.AppCompatActivity

// completed in issue 6
class Fido1Activity : AppCompatActivity()
