/*
 * Mutable holder for one Picasso image request: only the URL is required, while the error and
 * placeholder ints, size, crop flag and Transformation have defaults.
 */
package com.velnolor.firstkotlin.model

import com.squareup.picasso.Transformation

data class ImgBo(var imgUrl:String,
                 var errorImg:Int = -1,
                 var placeHolder:Int =  -1,
                 var sizeWidth:Int  = 0,
                 var sizeHeight:Int = 0,
                 var isCenterCrop:Boolean  = false,
                 var transformation: Transformation? = null) {

    /**
     * Prints all seven constructor properties in declaration order.
     */
    override fun toString(): String =
        "KImgBo(imgUrl=$imgUrl, errorImg=$errorImg, placeHolder=$placeHolder, sizeWidth=$sizeWidth, sizeHeight=$sizeHeight, isCenterCrop=$isCenterCrop, transformation=$transformation)"
}
