/*
 * Runs one sitting of a question-by-question assessment. It loads the user's next pending record
 * for the test passed in as "reportVo" and shows the test's guide first. It then shows one
 * question and its answer list at a time. Picking an answer writes the chosen position, answer
 * mark and elapsed seconds through AssessmentDBUtil and moves on; after the last question it opens
 * TestQuestionCommitActivity. A background thread ticks a minutes:seconds clock through the
 * handler, and the clock is saved when the user leaves by the title buttons or the back key, or
 * switches theme. The answer flag in UserInfoSPUtil_Test records whether the guide or the question
 * view is showing, and the title back button reads it to choose its action.
 */
package com.fenvirex.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirex.datamodle.Question_AnswerVO;
import com.fenvirex.datamodle.ReportVO;
import com.fenvirex.datamodle.UserTestDetailVO;
import com.fenvirex.datamodle.UserVO;
import com.fenvirex.db.AssessmentDBUtil;
import com.fenvirex.db.UserInfoSPUtil_Test;
import com.fenvirex.goldensunshine_b.R;
import com.fenvirex.util.BaseActivity_Test;
import com.fenvirex.util.PreferenceHelper;
import com.fenvirex.util.SetViewHeight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements SlipButton.OnChangedListener so that a toggle reaches OnChanged, which saves the
 * clock and switches the theme.
 */
public class TestQuestionActivity extends BaseActivity_Test implements SlipButton.OnChangedListener {

    LinearLayout layout_answer, layout_normal, layout_warning, layout_test_waring_info;

    ProgressBar pb;
    ListView listView_answer;
    Button btn_continue;
    TextView textView_dones, textView_all, textView_minute, textView_seconds, textView_question_id,
            textView_question, textView_waringInfo;
    /**
     * dones is one more than the number of records already in state "1", so it counts the question
     * now shown. all is the number of question records for the test. minutes and seconds hold the
     * running clock.
     */
    int dones = 1, all, minutes = 0, seconds = 0, questionNumber = 1;
    List<Question_AnswerVO> list_ansers;
    AssessmentDBUtil dbUtil = null;
    ImageButton imageBtn_back;
    ReportVO reportVo;
    /**
     * Keeps the clock thread in setClock looping. It is volatile so that the thread sees the write
     * made in onDestroy on the UI thread.
     */
    volatile boolean flag = true;
    UserVO userVO = null;
    UserInfoSPUtil_Test spUtil = null;
    /**
     * These are the start and end times in milliseconds for the question on screen; costTime is
     * their difference, taken when an answer is picked.
     */
    long currentSystemMillons_1 = 0, currentSystemMillons_2 = 0, costTime;
    String userID = null;
    /**
     * 答案编号到选项字母的映射
     */
    static Map<String, String> map = new HashMap<String, String>();

    /**
     * initData sets this false when no pending record exists, so onCreate skips all view setup for
     * an activity that is already finishing.
     */
    boolean isCando = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_question_xml);
        spUtil = new UserInfoSPUtil_Test(this);
        userID = spUtil.getUserID();
        costTime = 0;
        // initData reads the test id from this extra, so the intent must carry "reportVo".
        reportVo = (ReportVO) this.getIntent().getParcelableExtra("reportVo");
        initData();
        // titleManage must run before initView, because initView sets the visibility of
        // imageBtn_back. The map is static, so each new instance puts the same 26 pairs again and
        // only overwrites them.
        if (isCando) {
            titleManage();
            initView();
            map.put("0", "A");
            map.put("1", "B");
            map.put("2", "C");
            map.put("3", "D");
            map.put("4", "E");
            map.put("5", "F");
            map.put("6", "G");
            map.put("7", "H");
            map.put("8", "I");
            map.put("9", "J");
            map.put("10", "K");
            map.put("11", "L");
            map.put("12", "M");
            map.put("13", "N");
            map.put("14", "O");
            map.put("15", "P");
            map.put("16", "Q");
            map.put("17", "R");
            map.put("18", "S");
            map.put("19", "T");
            map.put("20", "U");
            map.put("21", "V");
            map.put("22", "W");
            map.put("23", "X");
            map.put("24", "Y");
            map.put("25", "Z");
        }

    }

    private void initView() {

        textView_dones = (TextView) this.findViewById(R.id.textview_test_quesiton_dones);
        textView_all = (TextView) this.findViewById(R.id.textview_test_quesiton_all);
        pb = (ProgressBar) this.findViewById(R.id.progressBar_test_question);
        pb.setProgress(dones);
        textView_minute = (TextView) this.findViewById(R.id.textview_test_quesiton_minute);
        textView_seconds = (TextView) this.findViewById(R.id.textview_test_quesiton_seconds);
        textView_question_id = (TextView) this.findViewById(R.id.textview_test_quesiton_id);
        textView_question = (TextView) this.findViewById(R.id.textview_test_quesiton);

        layout_answer = (LinearLayout) this.findViewById(R.id.linearlayout_test_quesiton_answers);
        layout_normal = (LinearLayout) this.findViewById(R.id.linearlayout_testqueston_normal);
        layout_warning = (LinearLayout) this.findViewById(R.id.linearlayout_testqueston_warning);

        textView_waringInfo = (TextView) this.findViewById(R.id.textview_testquesiton_warning);

        layout_test_waring_info = (LinearLayout) this.findViewById(R.id.layout_test_waring_info);
        // Tapping the info strip returns to the guide and clears the answer flag, so the title
        // back button then leaves the screen instead of stepping back.
        layout_test_waring_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_normal.setVisibility(View.GONE);
                layout_warning.setVisibility(View.VISIBLE);
                layout_test_waring_info.setVisibility(View.GONE);
                spUtil.setCanAnserQuestion(false);
            }
        });

        btn_continue = (Button) this.findViewById(R.id.btn_testquestion_warning);
        // Continue leaves the guide for the question view and sets the answer flag that the title
        // back button checks.
        btn_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_test_waring_info.setVisibility(View.VISIBLE);
                layout_normal.setVisibility(View.VISIBLE);
                layout_warning.setVisibility(View.GONE);
                spUtil.setCanAnserQuestion(true);
            }
        });
        // The screen always opens on the guide with the flag cleared, whatever question is being
        // resumed.
        layout_normal.setVisibility(View.GONE);
        layout_warning.setVisibility(View.VISIBLE);
        spUtil.setCanAnserQuestion(false);

        layout_test_waring_info.setVisibility(View.GONE);

        listView_answer = (ListView) this.findViewById(R.id.listview_question_answers);
        ReportVO testVO = dbUtil.findReportVoByID(userVO.getTestID());
        // Each "</br>" is rewritten to "<br>" before Html.fromHtml renders the guide text.
        textView_waringInfo.setText(Html.fromHtml(testVO.getGuide().replace("</br>", "<br>")));
        System.out.println("testVO.getGuide()" + testVO.getGuide());

        UserTestDetailVO vo = dbUtil.findUserTestDetail(spUtil.getUserID(), userVO.getTestID());

        // The clock resumes from the stored minutes and seconds, which must parse as integers; for
        // example, 3 and 7 display as "03" and "07".
        minutes = Integer.parseInt(vo.getTestMinute());
        seconds = Integer.parseInt(vo.getTestSeconds());
        String second_str = null, minute_str = null;

        if (seconds < 10) {
            second_str = "0" + seconds;
        } else {
            second_str = String.valueOf(seconds);
        }
        if (minutes < 10) {
            minute_str = "0" + minutes;
        } else {
            minute_str = String.valueOf(minutes);
        }

        textView_minute.setText(minute_str);
        textView_seconds.setText(second_str);
        // The back button is hidden on question "1", since there is no earlier question to return
        // to.
        if (userVO.getQuestionNumber().equals("1")) {
            imageBtn_back.setVisibility(View.INVISIBLE);
        } else {
            imageBtn_back.setVisibility(View.VISIBLE);
        }
        textView_question_id.setText(String.valueOf(questionNumber));
        textView_dones.setText(dones + "");
        textView_all.setText(all + "");
        // For example, with 4 of 20 questions answered, dones is 5 and the bar shows 5 of 20.
        pb.setMax(all);
        pb.setProgress(dones);

        Question_AnswerVO questionVO = dbUtil.findQuestionVoByID(userVO.getTestID(), userVO.getQuestionID());
        showQuestion(questionVO.getQuestionContent());

        inintAnserView();
        setClock();
    }

    /**
     * Rebuilds the answer list for the current list_ansers and userVO, and resets the start time
     * for the per-question timing. Each call replaces the item click listener, which records the
     * pick and either loads the next question or, on the last one, moves to the commit screen.
     */
    public void inintAnserView() {
        AnswerAdapter adapter = new AnswerAdapter(list_ansers);
        listView_answer.setHeaderDividersEnabled(true);
        listView_answer.setFooterDividersEnabled(true);
        listView_answer.setAdapter(adapter);
        SetViewHeight.setListViewHeightBasedOnChildren(listView_answer);

        currentSystemMillons_1 = System.currentTimeMillis();

        listView_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Elapsed time runs from the moment this answer list was shown to the moment of
                // the click.
                currentSystemMillons_2 = System.currentTimeMillis();
                // 回答答题的时间
                costTime = currentSystemMillons_2 - currentSystemMillons_1;

                if (questionNumber == 0) {
                    imageBtn_back.setVisibility(View.INVISIBLE);
                } else {
                    imageBtn_back.setVisibility(View.VISIBLE);
                }
                // While questionNumber is below all, the answer is saved for the current record
                // and the next one is shown. Otherwise the test ends.
                if (questionNumber < all) {
                    dones++;

                    textView_dones.setText(dones + "");
                    pb.setProgress(dones);

                    dbUtil.updateQuestionState(userID, userVO.getTestID(), userVO.getQuestionID(), 1);
                    dbUtil.updateQuestionSelectPostion(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf(position));
                    dbUtil.updateQuestionSelectAnswerMark(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf(list_ansers.get(position).getAnswerMark()));
                    // Milliseconds become seconds rounded to one decimal: a cost of 2345 ms gives
                    // 23.45, which rounds to 23, and 23 divided by 10 gives "2.3".
                    dbUtil.setAnswerQuestionCostTime(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf((double) Math.round(costTime * 0.01) / 10));
                    // questionNumber is advanced before findQuestionAndAnser so that the lookup
                    // fetches the record for the next question.
                    questionNumber++;

                    findQuestionAndAnser();

                    Question_AnswerVO questionVo = dbUtil.findQuestionVoByID(userVO.getTestID(),
                            userVO.getQuestionID());
                    textView_question_id.setText(String.valueOf(questionNumber));
                    showQuestion(questionVo.getQuestionContent());

                    inintAnserView();
                } else {
                    // The record for the same questionNumber is reloaded first, so the writes
                    // below and the position lookup in list_ansers use that question's data.
                    findQuestionAndAnser();
                    dbUtil.updateQuestionState(userID, userVO.getTestID(), userVO.getQuestionID(), 1);
                    dbUtil.updateQuestionSelectPostion(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf(position));
                    dbUtil.updateQuestionSelectAnswerMark(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf(list_ansers.get(position).getAnswerMark()));
                    dbUtil.setAnswerQuestionCostTime(userID, userVO.getTestID(), userVO.getQuestionID(),
                            String.valueOf((double) Math.round(costTime * 0.01) / 10));
                    // The test id is passed on so that the commit screen can work on this test,
                    // and this activity then closes.
                    Intent intent = new Intent(TestQuestionActivity.this, TestQuestionCommitActivity.class);
                    intent.putExtra("testID", userVO.getTestID());
                    TestQuestionActivity.this.startActivity(intent);
                    TestQuestionActivity.this.finish();

                }

            }
        });
    }

    /**
     * Starts a thread that posts message 0 to the handler once a second until flag turns false.
     * Each call starts another thread, so it is called once, from initView.
     */
    public void setClock() {

        new Thread() {
            @Override
            public void run() {
                try {
                    while (flag) {
                        Thread.sleep(1000);// 线程暂停1秒，单位毫秒
                        // The handler was created on the main thread, so the tick runs on the UI
                        // thread, where setText is allowed.
                        handler.sendEmptyMessage(0);// 发送消息
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    @Override
    protected void onDestroy() {
        // This stops the tick loop and drops ticks that have not been handled yet.
        flag = false;
        handler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * Opens the database helper and finds the user's pending record for this test. If none exists,
     * it goes straight to the commit screen and clears isCando. Otherwise it fills dones, all,
     * questionNumber and the answers for that record.
     */
    private void initData() {

        dbUtil = new AssessmentDBUtil(this);
        userVO = dbUtil.findRecentlyUserVo(userID, reportVo.getTestId(), "0", "0");
        System.out.println("uservo....." + userVO);
        if (userVO == null) {
            Intent intent = new Intent(this, TestQuestionCommitActivity.class);
            intent.putExtra("testID", reportVo.getTestId());
            startActivity(intent);
            this.isCando = false;
            this.finish();
        } else {
            // For example, 4 records in state "1" give dones = 5.
            dones = dbUtil.findUserTestQuestionsByState(userID, userVO.getTestID(), "1") + 1;
            List<UserVO> list = dbUtil.findUserTestsByTestID(userID, userVO.getTestID());
            all = list.size();
            questionNumber = Integer.parseInt(userVO.getQuestionNumber());
            list_ansers = dbUtil.findAnswers(userVO.getQuestionID());
        }

    }

    /**
     * Advances the clock by one second for each message 0 and shows both parts zero-padded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                seconds++;
                // Seconds wrap into minutes: at 4:59 the next tick gives seconds 60, which becomes
                // 0 with minutes 5, shown as "05" and "00".
                if (seconds > 59) {
                    seconds = 0;
                    minutes++;
                }
                String second, minute;
                if (seconds < 10) {
                    second = "0" + seconds;
                } else {
                    second = String.valueOf(seconds);
                }

                if (minutes < 10) {
                    minute = "0" + minutes;
                } else {
                    minute = String.valueOf(minutes);
                }

                textView_minute.setText(minute);
                textView_seconds.setText(second);
                break;
            }
        };
    };

    /**
     * Replaces userVO with the record for the current questionNumber, takes questionNumber back
     * from that record, and loads the record's answers.
     */
    public void findQuestionAndAnser() {
        userVO = dbUtil.findUserVoByQuestionNumber(userID, userVO.getTestID(), String.valueOf(questionNumber));
        questionNumber = Integer.parseInt(userVO.getQuestionNumber());
        list_ansers = dbUtil.findAnswers(userVO.getQuestionID());
    }

    /**
     * 标题栏管理
     */
    private void titleManage() {
        // Sets up the title bar: the image back and list buttons are shown, the text buttons are
        // hidden, and their click handlers are wired.
        Button btn_back = (Button) findViewById(R.id.btn_title_back);
        imageBtn_back = (ImageButton) findViewById(R.id.imageBtn_title_back);
        TextView tv_title = (TextView) findViewById(R.id.textview_title_name);
        Button btn_menu = (Button) findViewById(R.id.btn_title_menu);
        ImageButton imageBtn_list = (ImageButton) findViewById(R.id.imageBtn_title_menu);

        btn_back.setVisibility(View.GONE);
        imageBtn_back.setVisibility(View.VISIBLE);
        btn_menu.setVisibility(View.GONE);
        imageBtn_list.setVisibility(View.VISIBLE);

        imageBtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the question view this steps back one question, lowering both counters and
                // reloading the earlier record. On the guide it saves the clock, restores the flag
                // and closes the screen.
                if (spUtil.getIsCanAnserQuestion()) {
                    imageBtn_back.setVisibility(View.VISIBLE);
                    questionNumber--;
                    dones--;

                    if (questionNumber == 1) {
                        imageBtn_back.setVisibility(View.INVISIBLE);
                    } else {
                        imageBtn_back.setVisibility(View.VISIBLE);
                    }

                    textView_dones.setText(dones + "");
                    pb.setProgress(dones);

                    findQuestionAndAnser();
                    textView_question_id.setText(userVO.getQuestionNumber());
                    Question_AnswerVO questionVo = dbUtil.findQuestionVoByID(userVO.getTestID(), userVO.getQuestionID());
                    showQuestion(questionVo.getQuestionContent());

                    inintAnserView();
                    dbUtil.updateUserTestDetailTime(spUtil.getUserID(), userVO.getTestID(), String.valueOf(minutes),
                            String.valueOf(seconds));
                } else {
                    dbUtil.updateUserTestDetailTime(spUtil.getUserID(), userVO.getTestID(), String.valueOf(minutes),
                            String.valueOf(seconds));
                    spUtil.setCanAnserQuestion(true);
                    finish();
                }

                // These writes run after either branch and reset whatever record userVO now holds.
                // When stepping back, that is the earlier question, so its saved answer is cleared
                // (state 0, position and mark "-1", time "0") and must be picked again.
                dbUtil.updateQuestionState(userID, userVO.getTestID(), userVO.getQuestionID(), 0);
                dbUtil.updateQuestionSelectPostion(userID, userVO.getTestID(), userVO.getQuestionID(), "-1");
                dbUtil.updateQuestionSelectAnswerMark(userID, userVO.getTestID(), userVO.getQuestionID(), "-1");
                dbUtil.setAnswerQuestionCostTime(userID, userVO.getTestID(), userVO.getQuestionID(), "0");
            }
        });

        // The list button always saves the clock and closes, with the answer flag set back to
        // true.
        imageBtn_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dbUtil.updateUserTestDetailTime(spUtil.getUserID(), userVO.getTestID(), String.valueOf(minutes),
                        String.valueOf(seconds));
                spUtil.setCanAnserQuestion(true);
                finish();
            }
        });

        dbUtil.findReportVoByID(userVO.getTestID());
        tv_title.setText("心理测评");
        tv_title.setTextSize(18);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key saves the clock and sets the answer flag before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dbUtil.updateUserTestDetailTime(spUtil.getUserID(), userVO.getTestID(), String.valueOf(minutes),
                    String.valueOf(seconds));
            spUtil.setCanAnserQuestion(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one row per answer, with a letter label and the answer text, and highlights the row
     * whose position matches the record's saved selection.
     */
    class AnswerAdapter extends BaseAdapter {

        List<Question_AnswerVO> list;

        public AnswerAdapter(List<Question_AnswerVO> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {

            // A null list gives an empty list view rather than an error.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null)
                TestQuestionActivity.this.getLayoutInflater().inflate(R.layout.test_listview_answer_item, null);

            View answer_item = TestQuestionActivity.this.getLayoutInflater().inflate(R.layout.test_listview_answer_item,
                    null);
            FrameLayout layout = (FrameLayout) answer_item.findViewById(R.id.framelayout_answer_item_select_bg);
            // The saved selection position is compared with the row index; after a reset it is
            // "-1", so no row is highlighted.
            if (position == Integer.parseInt(userVO.getAnswerMarkSelectPosition())) {
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }
            TextView textView_ID = (TextView) answer_item.findViewById(R.id.textView_answer_ID);
            TextView textView_content = (TextView) answer_item.findViewById(R.id.textView_answer_content);
            // The answer code is turned into a letter through map. A code outside "0" to "25"
            // gives null.
            textView_ID.setText(map.get(list.get(position).getAnswerCode()));
            textView_content.setText(list.get(position).getAnswerContent());
            return answer_item;
        }
    }

    @Override
    public void OnChanged(String strName, boolean CheckState) {
        dbUtil.updateUserTestDetailTime(spUtil.getUserID(), userVO.getTestID(), String.valueOf(minutes),
                String.valueOf(seconds));
        if ("test".equals(strName)) {
            if (CheckState) {
                PreferenceHelper.setTheme(this, R.style.AppTheme_Day);
                reload();
            } else {
                PreferenceHelper.setTheme(this, R.style.AppTheme_Night);
                reload();
            }
        }
    }

    /**
     * 判断子串child是否包含在父串father中
     */
    private void showQuestion(String content) {
        // Content containing "|" holds two wordings of the question, and one is picked by the
        // stored sex; other content is shown as it is.
        if (isHave(content, "|")) {
            // The bracketed pattern matches "|" literally, since a bare "|" is alternation in a
            // regular expression.
            String[] items = content.split("[|]");

            // For "A|B" the first part is shown only when getSex() equals "男", and "B" is shown
            // otherwise. With more than two parts, items[1] is always chosen.
            if (items.length == 2 && spUtil.getSex().equals("男")) {
                textView_question.setText(items[0]);
            } else {
                textView_question.setText(items[1]);
            }
        } else {
            textView_question.setText(content);
        }
    }

    /**
     * Returns true when child occurs anywhere in father. A null or empty father returns false.
     */
    public boolean isHave(String father, String child) {
        if (father != null) {
            int i = 0;
            for (i = 0; i < father.length(); i++) {
                if (father.indexOf(child) != -1) {
                    return true;
                }
            }
        }
        return false;
    }
}
