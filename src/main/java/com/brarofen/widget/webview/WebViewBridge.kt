package com.brarofen.widget.webview

fun String.isHostByQingmang():Boolean{
    return this.contains("newsreader.example") || this.contains("pages-host.example")
}

fun String.isHybrid():Boolean{
    return this.contains("mix.newsreader.example")
}
