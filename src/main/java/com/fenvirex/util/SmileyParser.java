/*
 * Replaces bracketed emoticon tags such as "[开心]" in text with drawable images. The constructor
 * fills a tag-to-resource map and then compiles one alternation regex from its keys.
 * parseSmileySpans finds every match and lays an ImageSpan over its characters. The single
 * instance is created lazily on the first getInstance call, without locking.
 */
package com.fenvirex.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.fenvirex.goldensunshine_b.R;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义表情的处理类
 */
public class SmileyParser {
    
    //单个实例
    private static SmileyParser sInstance;
    
    /**
     * 获得单例
     * @return
     */
    public static SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        return sInstance;
    }
    
  //实现 表情内容和  表情图片之间的映射
    private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
    //正则表达式
    private final Pattern mPattern;
    
    /**
     * 构造函数，初始化{表情--图片}映射
     */
    private SmileyParser() {
    	mSmileyToRes.put("[放松]", R.drawable.fangsong);
    	mSmileyToRes.put("[感动]", R.drawable.gandong);
    	mSmileyToRes.put("[感激]", R.drawable.ganji);
    	mSmileyToRes.put("[高兴]", R.drawable.gaoxing_22);
    	mSmileyToRes.put("[给力]", R.drawable.geili);
    	mSmileyToRes.put("[喜洋洋]", R.drawable.xiyangyang);
    	mSmileyToRes.put("[欢快]", R.drawable.huankuai);
    	mSmileyToRes.put("[欢喜]", R.drawable.huanxi);
    	mSmileyToRes.put("[惊喜]", R.drawable.jingxi);
    	mSmileyToRes.put("[偷笑]", R.drawable.touxiao);
    	mSmileyToRes.put("[开心]", R.drawable.kaixin);
    	mSmileyToRes.put("[狂喜]", R.drawable.kuangxi);
    	mSmileyToRes.put("[甜蜜]", R.drawable.tianmi);
    	mSmileyToRes.put("[痛苦]", R.drawable.tongku);
    	mSmileyToRes.put("[冷静]", R.drawable.lengjing);
    	mSmileyToRes.put("[崩溃]", R.drawable.bengkui);
    	mSmileyToRes.put("[愤怒]", R.drawable.fennu);
    	mSmileyToRes.put("[浮躁]", R.drawable.fuzao);
    	mSmileyToRes.put("[尴尬]", R.drawable.ganga);
    	mSmileyToRes.put("[孤单]", R.drawable.gudan);
    	mSmileyToRes.put("[纠结]", R.drawable.jiujie);
    	mSmileyToRes.put("[彷徨]", R.drawable.panghuang);
    	mSmileyToRes.put("[伤心]", R.drawable.shangxin);
    	mSmileyToRes.put("[生气]", R.drawable.shengqi);
    	mSmileyToRes.put("[颓废]", R.drawable.tuifei);
    	mSmileyToRes.put("[委屈]", R.drawable.weiqu);
    	mSmileyToRes.put("[心慌]", R.drawable.xinhuang);
    	mSmileyToRes.put("[抓狂]", R.drawable.zhuakuang);
    	
        // This must run after the map is filled, because buildPattern reads its keys. With an
        // empty map the pattern string would become just ")", which fails to compile.
        mPattern = buildPattern();
    }
    
    /**
     * 正则表达式
     * @return
     */
    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        StringBuilder patternString = new StringBuilder();
        Set<String> mSmileyTexts = mSmileyToRes.keySet();
        patternString.append('(');
        for (String s : mSmileyTexts) {
            // Quoting is required because "[" and "]" are regex metacharacters. Unquoted, "[开心]"
            // would be a character class matching a single character.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // 把末尾多余的|替换为)
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }
    
    
    /**
     * 将文本替换成相应的表情
     * @param text
     * @param context
     * @return
     */
    public SpannableStringBuilder parseSmileySpans(CharSequence text, Context context) {
        // The text is copied into a new builder, so the caller's CharSequence keeps no spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        //用匹配到的项目进行替换
        while (matcher.find()) {
            //取出资源ID
            int resId = mSmileyToRes.get(matcher.group());
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the image span;
            // the tag characters stay in the text underneath the image.
            builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    
}
