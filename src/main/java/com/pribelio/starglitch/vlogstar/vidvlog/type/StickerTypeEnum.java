package com.pribelio.starglitch.vlogstar.vidvlog.type;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming a constant breaks values already stored in
 * serialized form; reordering only shifts ordinal(), which nothing here reads.
 */
public enum StickerTypeEnum implements Serializable {
    GIPHY,//Gif识别界面
    DIY,//Diy界面
    GMOJI_GIF,//G表情包动图
    EMOJI_GIF,//E表情包动图
    NY_1,//new year 表情包 1
    NY_2,//new year 表情包 2
    NY_3,//new year 表情包 3
    CHRISTMAS_GIF,//CHRISTMAS 表情包 gif
    CHRISTMAS_3,//CHRISTMAS 表情包 3
    CHRISTMAS_2,//CHRISTMAS 表情包 2
    CHRISTMAS_1,//CHRISTMAS 表情包 1
    TRAVEL,//旅游表情包
    SOCIAL_ICON,//社交图标
    RAINBOW,//彩虹
    PMOJI,//P表情
    LOVEDDY_1, //情人节表情包贴纸
    LOVEDAY_GIF,//情人节表情包动图
    CMOJI_GIF,//C表情包动图
    FIRE,//火焰gif
    THUG_LIFE_GIF,//退格gif
    LIGHT_GIF,//灯光
    EMOJI,//表情包
    FONT,//样式
    SYMBOL,//符号
    QMOJI_GIF,//q表情包gif动图
    PIGYEAR_1,
    PIGYEAR_2,
    VALENTINE_1,
    VALENTINE_2,
    SPRING,//春天系列
    CARTOON,//卡通系列
    BEACH,//海边系列
    SUMMER,//夏天系列
    CARTOON_ARROW,//卡通箭头系列
    HAND_PAINTED_STICKERS,//非形状贴纸
    LINEAR_ARROW,//线性箭头
    HALLOWEEN_1,
    HALLOWEEN_2,
    HALLOWEEN_3,
    WHITE;//空界面
}
