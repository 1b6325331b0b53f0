package com.hihonor.featurelayer.sharedfeature.note.shape;

public enum HnShapeType {
        LINE,
          // 箭头
        ARROW,
           // 矩形
        RECT,
            // 三角形
        TRIANGLE,
           // 正圆形
        CIRCLE,
            //五角星
          STAR,
           // 大箭头
        BIGARROW,
           // 双箭头
      DOUBLE_ARROW,
           // 折线
        FOLD_LINE,
           // 抛物线
        PARABOLA,
            // 波浪线
        WAVY,
           // 等腰三角
        ISOSCELES_TRIANGLE,
           // 直角三角
        RIGHT_TRIANGLE,
            // 正五边形
        PENTAGON
    }
