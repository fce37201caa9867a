/*
 * Binds chat log rows: the time, the spoken text and the answer. Tapping play speaks the message
 * text through the iFlytek SpeechSynthesizer with the cloud engine. The row's voice icon animates
 * while speech runs: onSpeakBegin starts it and onCompleted returns it to its first frame and
 * stops it.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.rallarix.robot.entity.ChatMsg;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

/**
 * 聊天记录适配器
 */
public class ChatLogAdapter extends BaseQuickAdapter<ChatMsg, BaseViewHolder> {

    private final Context context;

    public ChatLogAdapter(Context context,List<ChatMsg> chatMsgList,int layoutResId){
        super(layoutResId,chatMsgList);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatMsg item) {
        bindChatMsg(holder, item);
    }

    protected void bindChatMsg(final BaseViewHolder holder, final ChatMsg msg) {
        holder.setText(R.id.time_tv, msg.getTime());
        holder.setText(android.support.v4.R.id.text, msg.getText());
        holder.setText(R.id.answer, msg.getAnswer());

        // Read once per bind. The icon's drawable must be an AnimationDrawable, or the cast throws
        // while binding.
        final AnimationDrawable animation = (AnimationDrawable) ((ImageView) holder.getView(R.id.voice_playing_iv)).getDrawable();
        holder.getView(R.id.play_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("开始播放：" + msg.getText());

                // Obtained and configured on each tap: voice "xiaoyan", speed "50", volume "80",
                // cloud engine, with the audio also saved to the given path.
                SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
                synthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");

                synthesizer.setParameter(SpeechConstant.SPEED, "50");
                synthesizer.setParameter(SpeechConstant.VOLUME, "80");
                synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

                synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, "./sdcard/iflytek.wav");
                // If the synthesizer is already speaking, the tap returns without starting a
                // second utterance.
                if (synthesizer.isSpeaking()) {
                    return;
                }
                synthesizer.startSpeaking(msg.getText(), new SynthesizerListener() {
                    @Override
                    public void onSpeakBegin() {
                        LogUtils.d("开始合成。。。。");
                        animation.start();
                    }

                    @Override
                    public void onSpeakPaused() {

                    }

                    @Override
                    public void onSpeakResumed() {

                    }

                    @Override
                    public void onSpeakProgress(int percent, int beginPos, int endPos) {

                    }

                    @Override
                    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

                    }

                    @Override
                    public void onCompleted(SpeechError speechError) {
                        LogUtils.d("完成合成。。。。");
                        // Selecting frame 0 before stopping leaves the icon on its first frame,
                        // not wherever the animation happened to be.
                        animation.selectDrawable(0);
                        animation.stop();
                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

                    }
                });
            }
        });
    }
}
