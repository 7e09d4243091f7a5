/*
 * Turns text containing bracketed emoji codes such as [/ok] into a SpannableString that draws each
 * recognised code as a square image. The single eager instance fills a map from code string to
 * drawable resource in its constructor. getEmojiString then scans the trimmed text with a regex
 * and looks each bracketed group up through getEmojiRes. It covers known groups with an ImageSpan
 * and leaves unknown groups as plain text.
 */
package com.calsalia.modulecircle.emoji;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulecircle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具
 *
 */
public class EmojiMapping {
    /**
     * Keys are whole codes, brackets and leading slash included, such as "[/ok]". Values are
     * drawable resource ids. Only the private constructor writes to it.
     */
    private final Map<String, Integer> emojiMap = new HashMap<>();

    /**
     * Returns 0 for an unknown code. 0 works as the no-emoji marker because Android resource ids
     * are never 0.
     */
    private int getEmojiRes(String key){
        // The containsKey check keeps get from returning null for a missing key, since unboxing
        // that null to int would throw.
        if (emojiMap.containsKey(key)){
            return emojiMap.get(key);
        }else {
            return 0;
        }
    }

    /**
     * Input that StringUtils.isNull rejects gives an empty SpannableString. Both branches return a
     * new object, never null.
     */
    public SpannableString getEmojiString(String str){
        if (!StringUtils.isNull(str)){
            // Trimming comes before the spannable is built. All match offsets therefore refer to
            // the trimmed text, and edge whitespace is dropped from the result.
            str = str.trim();

            SpannableString spannableString = new SpannableString(str);
            // Matches '[' followed lazily by 1 to 9 non-newline characters, up to the first ']'.
            // Example: in "hi[/ok]!" the group is "[/ok]" with start 2 and end 7. "[]" never
            // matches, and a key with more than 9 inner characters could never be found. In
            // "[[/ok]" the single group is "[[/ok]", which is not a key, so that code stays text.
            Matcher matcher = Pattern.compile("\\[.{1,9}?\\]").matcher(str);
            // Each find resumes after the previous match, so matches never overlap.
            while (matcher.find()){
                int resourceId = getEmojiRes(matcher.group());
                // Unknown codes stay plain text. The matcher runs over the same trimmed str that
                // the spannable wraps, so start and end fall within its length.
                if (resourceId != 0 && spannableString.length() >= matcher.start() && spannableString.length() >= matcher.end()){
                    // Loads the drawable through the application instance from BaseApplication
                    // rather than a view or Activity context.
                    Drawable drawable = ContextCompat.getDrawable(BaseApplication.getInstance(),resourceId);
                    // The edge length comes from DensityUtil.dip2px with 18.0F. It is used below
                    // as both width and height, so every icon is square.
                    int size = DensityUtil.dip2px(BaseApplication.getInstance(),18.0F);
                    // ImageSpan sizes itself from the drawable's bounds. Without setBounds the
                    // image would take no space.
                    drawable.setBounds(0,0,size,size);
                    // Covers exactly [start, end) of the code. The text still holds "[/ok]" while
                    // the image is drawn in its place.
                    spannableString.setSpan(new ImageSpan(drawable),matcher.start(),matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableString;
        }else {
            return new SpannableString("");
        }
    }

    /**
     * Created when the class is initialised. The private constructor stops outside code from
     * making another instance, so the map is built once.
     */
    public static final EmojiMapping instance = new EmojiMapping();
    /**
     * Each key must equal the regex group text exactly, brackets and slash included, or it is
     * never looked up.
     */
    private EmojiMapping(){
        emojiMap.put("[/am]", R.drawable.face_am);
        emojiMap.put("[/ax]", R.drawable.face_ax);
        emojiMap.put("[/baib]", R.drawable.face_baib);
        emojiMap.put("[/bbn]", R.drawable.face_bbn);
        emojiMap.put("[/bq]", R.drawable.face_bq);
        emojiMap.put("[/bs]", R.drawable.face_bs);
        emojiMap.put("[/bx]", R.drawable.face_bx);
        emojiMap.put("[/by]", R.drawable.face_by);
        emojiMap.put("[/bz]", R.drawable.face_bz);
        emojiMap.put("[/cj]", R.drawable.face_cj);
        emojiMap.put("[/coffee]", R.drawable.face_coffee);
        emojiMap.put("[/dao]", R.drawable.face_dao);
        emojiMap.put("[/dh]", R.drawable.face_dh);
        emojiMap.put("[/dk]", R.drawable.face_dk);
        emojiMap.put("[/dsj]", R.drawable.face_dsj);
        emojiMap.put("[/dsxs]", R.drawable.face_dsxs);
        emojiMap.put("[/dx]", R.drawable.face_dx);
        emojiMap.put("[/email]", R.drawable.face_email);
        emojiMap.put("[/ex]", R.drawable.face_ex);
        emojiMap.put("[/fd]", R.drawable.face_fd);
        emojiMap.put("[/fdou]", R.drawable.face_fdou);
        emojiMap.put("[/ftd]", R.drawable.face_ftd);
        emojiMap.put("[/gg]", R.drawable.face_gg);
        emojiMap.put("[/girl]", R.drawable.face_girl);
        emojiMap.put("[/gz1]", R.drawable.face_gz1);
        emojiMap.put("[/gz2]", R.drawable.face_gz2);
        emojiMap.put("[/han]", R.drawable.face_han);
        emojiMap.put("[/heng]", R.drawable.face_heng);
        emojiMap.put("[/huiy]", R.drawable.face_huiy);
        emojiMap.put("[/hwg]", R.drawable.face_hwg);
        emojiMap.put("[/hx]", R.drawable.face_hx);
        emojiMap.put("[/hxiao]", R.drawable.face_hxiao);
        emojiMap.put("[/hxiu]", R.drawable.face_hxiu);
        emojiMap.put("[/hy]", R.drawable.face_hy);
        emojiMap.put("[/je]", R.drawable.face_je);
        emojiMap.put("[/jiub]", R.drawable.face_jiub);
        emojiMap.put("[/jk]", R.drawable.face_jk);
        emojiMap.put("[/jl]", R.drawable.face_jl);
        emojiMap.put("[/jy]", R.drawable.face_jy);
        emojiMap.put("[/ka]", R.drawable.face_ka);
        emojiMap.put("[/kgnk]", R.drawable.face_kgnk);
        emojiMap.put("[/kl]", R.drawable.face_kl);
        emojiMap.put("[/ku]", R.drawable.face_ku);
        emojiMap.put("[/kun]", R.drawable.face_kun);
        emojiMap.put("[/kzw]", R.drawable.face_kzw);
        // The shortest code here, with two characters between the brackets.
        emojiMap.put("[/l]", R.drawable.face_l);
        emojiMap.put("[/ldwa]", R.drawable.face_ldwa);
        // "[/lh2]" and "[/lh]" are separate keys. The lazy regex stops at the first ']', so each
        // is matched exactly as written.
        emojiMap.put("[/lh2]", R.drawable.face_lh2);
        emojiMap.put("[/lh]", R.drawable.face_lh);
        emojiMap.put("[/lhan]", R.drawable.face_lhan);
        emojiMap.put("[/llei]", R.drawable.face_llei);
        emojiMap.put("[/lw]", R.drawable.face_lw);
        emojiMap.put("[/mhbjw]", R.drawable.face_mhbjw);
        emojiMap.put("[/mmd]", R.drawable.face_mmd);
        emojiMap.put("[/money]", R.drawable.face_money);
        emojiMap.put("[/mtc]", R.drawable.face_mtc);
        emojiMap.put("[/music]", R.drawable.face_music);
        emojiMap.put("[/ncc]", R.drawable.face_ncc);
        emojiMap.put("[/ncs]", R.drawable.face_ncs);
        emojiMap.put("[/ndbq]", R.drawable.face_ndbq);
        emojiMap.put("[/ndd]", R.drawable.face_ndd);
        emojiMap.put("[/ndk]", R.drawable.face_ndk);
        emojiMap.put("[/ndl]", R.drawable.face_ndl);
        emojiMap.put("[/ndnfz]", R.drawable.face_ndnfz);
        emojiMap.put("[/nds]", R.drawable.face_nds);
        emojiMap.put("[/ndshu]", R.drawable.face_ndshu);
        emojiMap.put("[/ndy]", R.drawable.face_ndy);
        emojiMap.put("[/nfd]", R.drawable.face_nfd);
        emojiMap.put("[/nfdn]", R.drawable.face_nfdn);
        emojiMap.put("[/nfn]", R.drawable.face_nfn);
        emojiMap.put("[/ng]", R.drawable.face_ng);
        emojiMap.put("[/ngirl]", R.drawable.face_ngirl);
        emojiMap.put("[/ngl]", R.drawable.face_ngl);
        emojiMap.put("[/nheng]", R.drawable.face_nheng);
        emojiMap.put("[/nhx]", R.drawable.face_nhx);
        emojiMap.put("[/nhxiu]", R.drawable.face_nhxiu);
        emojiMap.put("[/njiong]", R.drawable.face_njiong);
        emojiMap.put("[/njr]", R.drawable.face_njr);
        emojiMap.put("[/njy]", R.drawable.face_njy);
        emojiMap.put("[/nkj]", R.drawable.face_nkj);
        emojiMap.put("[/nku]", R.drawable.face_nku);
        emojiMap.put("[/nkun]", R.drawable.face_nkun);
        emojiMap.put("[/nlei]", R.drawable.face_nlei);
        emojiMap.put("[/nlhai]", R.drawable.face_nlhai);
        emojiMap.put("[/nmg]", R.drawable.face_nmg);
        emojiMap.put("[/nnb]", R.drawable.face_nnb);
        emojiMap.put("[/nnguo]", R.drawable.face_nnguo);
        emojiMap.put("[/nnlmm]", R.drawable.face_nnlmm);
        emojiMap.put("[/nno]", R.drawable.face_nno);
        emojiMap.put("[/nok]", R.drawable.face_nok);
        emojiMap.put("[/nsh]", R.drawable.face_nsh);
        emojiMap.put("[/nsx]", R.drawable.face_nsx);
        emojiMap.put("[/ntc]", R.drawable.face_ntc);
        emojiMap.put("[/ntq]", R.drawable.face_ntq);
        emojiMap.put("[/ntqiu]", R.drawable.face_ntqiu);
        emojiMap.put("[/ntx]", R.drawable.face_ntx);
        emojiMap.put("[/nu]", R.drawable.face_nu);
        emojiMap.put("[/nwq]", R.drawable.face_nwq);
        emojiMap.put("[/nxhnf]", R.drawable.face_nxhnf);
        emojiMap.put("[/nxw]", R.drawable.face_nxw);
        emojiMap.put("[/nxx]", R.drawable.face_nxx);
        emojiMap.put("[/nyb]", R.drawable.face_nyb);
        emojiMap.put("[/nyw]", R.drawable.face_nyw);
        emojiMap.put("[/nzan]", R.drawable.face_nzan);
        emojiMap.put("[/nzd]", R.drawable.face_nzd);
        emojiMap.put("[/nzk]", R.drawable.face_nzk);
        emojiMap.put("[/nzxr]", R.drawable.face_nzxr);
        emojiMap.put("[/ok]", R.drawable.face_ok);
        emojiMap.put("[/pj]", R.drawable.face_pj);
        emojiMap.put("[/ppq]", R.drawable.face_ppq);
        emojiMap.put("[/qd]", R.drawable.face_qd);
        emojiMap.put("[/qq]", R.drawable.face_qq);
        emojiMap.put("[/se]", R.drawable.face_se);
        emojiMap.put("[/shh]", R.drawable.face_shh);
        emojiMap.put("[/shuai]", R.drawable.face_shuai);
        emojiMap.put("[/sj]", R.drawable.face_sj);
        emojiMap.put("[/sl]", R.drawable.face_sl);
        emojiMap.put("[/tc]", R.drawable.face_tc);
        emojiMap.put("[/tp]", R.drawable.face_tp);
        emojiMap.put("[/tu]", R.drawable.face_tu);
        emojiMap.put("[/tx]", R.drawable.face_tx);
        emojiMap.put("[/wbcy]", R.drawable.face_wbcy);
        // Seven characters between the brackets, within the regex's limit of 1 to 9.
        emojiMap.put("[/wbtwbt]", R.drawable.face_wbtwbt);
        emojiMap.put("[/wc]", R.drawable.face_wc);
        emojiMap.put("[/wq]", R.drawable.face_wq);
        emojiMap.put("[/ws]", R.drawable.face_ws);
        emojiMap.put("[/wsts]", R.drawable.face_wsts);
        emojiMap.put("[/wx]", R.drawable.face_wx);
        emojiMap.put("[/xg]", R.drawable.face_xg);
        emojiMap.put("[/xh]", R.drawable.face_xh);
        emojiMap.put("[/xia]", R.drawable.face_xia);
        emojiMap.put("[/xs]", R.drawable.face_xs);
        emojiMap.put("[/xu]", R.drawable.face_xu);
        emojiMap.put("[/yaow]", R.drawable.face_yaow);
        emojiMap.put("[/yb]", R.drawable.face_yb);
        emojiMap.put("[/yhh]", R.drawable.face_yhh);
        emojiMap.put("[/ym]", R.drawable.face_ym);
        emojiMap.put("[/yun]", R.drawable.face_yun);
        emojiMap.put("[/yw]", R.drawable.face_yw);
        emojiMap.put("[/yx]", R.drawable.face_yx);
        emojiMap.put("[/zhk]", R.drawable.face_zhk);
        emojiMap.put("[/zhu]", R.drawable.face_zhu);
        // Each R.drawable name in this table must exist as a module resource, or the class does
        // not compile.
        emojiMap.put("[/zq]", R.drawable.face_zq);
    }
}
