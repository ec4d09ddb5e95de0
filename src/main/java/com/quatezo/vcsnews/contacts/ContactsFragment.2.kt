package com.quatezo.vcsnews.contacts

/* --- ADDPHOTO --- */
private const val MATISSE_REQ_CODE = 1
