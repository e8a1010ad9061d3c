/*
 * Shows a settings window for the shared Config object and writes edited values back through it.
 * The constructor first builds every Swing component in initComponents, then fills the fields from
 * Config's static file getters and its singleton instance. Button handlers do one of three things:
 * open a directory chooser that fills a path field, open the feed or mylist file in the desktop's
 * editor, or gather all field values into a fresh PropertiesConfiguration and pass it to
 * Config.updateConfigFile. main applies the system look and feel and then creates and shows the
 * frame on the event dispatch thread.
 */
package zalnovo.gui.config;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zalnovo.config.Config;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every component field below is null until initComponents assigns it, so any code that touches a
 * field must run after that call.
 */
public class ConfigFrame extends javax.swing.JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by the save and edit error paths, each of which logs the exception before showing an
     * error dialog.
     */
    private static final Logger logger = LoggerFactory.getLogger(ConfigFrame.class);
    /**
     * Assigned once in the constructor, after initComponents, and used later by the save handler
     * to write the new settings.
     */
    private final Config config;

    /** コンストラクタ */
    public ConfigFrame() {
        // This call must come first, because the setText and setValue calls below would throw
        // NullPointerException on components that have not been created yet.
        initComponents();
        // These three paths come from static Config getters and need no Config instance. The
        // fields are read-only, so this window only displays these paths.
        this.configFileField.setText(Config.getConfigfile().getAbsolutePath());
        this.feedFileField.setText(Config.getFeedUrlFile().getAbsolutePath());
        this.mylistFileField.setText(Config.getMylistConfigFile().getAbsolutePath());
        // The same instance is kept in the field, so the values shown and the later save both go
        // through one Config object.
        this.config = Config.getInstance();
        this.idField.setText(this.config.getNicoMail());
        this.passField.setText(this.config.getNicoPassword());
        this.cbxProxy.setSelected(this.config.needProxy());
        this.fldProxyHost.setText(this.config.getProxyHost());
        this.fldProxyPort.setText(this.config.getProxyPort());
        // Only the directory part of the DB file is shown, because getFullPathNoEndSeparator drops
        // the file name and the trailing separator. For example, "/home/u/db/history.db" becomes
        // "/home/u/db".
        this.dbPathField.setText(FilenameUtils.getFullPathNoEndSeparator(this.config.getDbFile()));
        this.flvPathField.setText(this.config.getSrcSaveDir());
        this.namePatternField.setText(this.config.getFileNamePattern());
        // The help text was set in initComponents. Putting the caret back at offset 0 keeps the
        // scroll pane showing the first line of that text.
        this.namePatternArea.setCaretPosition(0);
        // The spinners use the default JSpinner model, which has no minimum or maximum, so neither
        // the wait value nor the retry value is bounded by this window.
        this.waitSpinner.setValue(this.config.getWaitTime());
        this.retrySpinner.setValue(this.config.getMaxRetry());
        this.lowDownloadCheckBox.setSelected(this.config.needLowFile());
    }

    /** フォーム初期化 */
    private void initComponents() {//GEN-BEGIN:initComponents
        // All components are created first, before any of them is configured, because the layout
        // groups further down refer to many of them at once.
        this.infoPanel = new JPanel();
        this.configFileField = new javax.swing.JTextField();
        this.feedFileField = new javax.swing.JTextField();
        this.configFileLabel = new javax.swing.JLabel();
        this.feedFileLabel = new javax.swing.JLabel();
        this.mylistFileLabel = new javax.swing.JLabel();
        this.mylistFileField = new javax.swing.JTextField();
        this.feedFileEditButton = new javax.swing.JButton();
        this.mylistFileEditButton = new javax.swing.JButton();
        this.accountPanel = new JPanel();
        this.idLabel = new javax.swing.JLabel();
        this.passLabel = new javax.swing.JLabel();
        this.idField = new javax.swing.JTextField();
        this.passField = new javax.swing.JPasswordField();
        this.cbxProxy = new JCheckBox();
        this.lblProxyHost = new JLabel();
        this.fldProxyHost = new JTextField();
        this.lblProxyPort = new JLabel();
        this.fldProxyPort = new JTextField();
        this.pathPanel = new JPanel();
        this.dbPathLabel = new javax.swing.JLabel();
        this.flvPathLabel = new javax.swing.JLabel();
        this.dbPathField = new javax.swing.JTextField();
        this.flvPathField = new javax.swing.JTextField();
        this.dbPathButton = new javax.swing.JButton();
        this.flvPathButton = new javax.swing.JButton();
        this.downloadPanel = new JPanel();
        this.waitLabel = new javax.swing.JLabel();
        this.retryLabel = new javax.swing.JLabel();
        this.waitSpinner = new javax.swing.JSpinner();
        this.retrySpinner = new javax.swing.JSpinner();
        this.lowDownloadCheckBox = new javax.swing.JCheckBox();
        this.savePanel = new JPanel();
        this.saveButton = new javax.swing.JButton();
        this.namePatternPanel = new JPanel();
        this.namePatternField = new javax.swing.JTextField();
        this.namePatternScroll = new javax.swing.JScrollPane();
        this.namePatternArea = new javax.swing.JTextArea();
        this.namePatternLabel = new javax.swing.JLabel();

        // Closing the window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ZalnoVo - コンフィグ設定");
        // Because the window cannot be resized, its size is fixed by the pack() call at the end of
        // this method.
        setResizable(false);
        this.infoPanel.setBorder(BorderFactory.createTitledBorder("情報"));

        // The config and feed path fields only display locations. The feed file is changed through
        // its edit button, which opens the file itself.
        this.configFileField.setEditable(false);
        this.feedFileField.setEditable(false);

        this.configFileLabel.setText("コンフィグ");

        this.feedFileLabel.setText("フィード(RSS)");

        this.mylistFileLabel.setText("マイリスト");

        this.mylistFileField.setEditable(false);

        this.feedFileEditButton.setText("編集...");
        // Each listener only forwards the event to a named private handler, so the behaviour lives
        // in those methods.
        this.feedFileEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                feedFileEditButtonActionPerformed(evt);
            }
        });

        this.mylistFileEditButton.setText("編集...");
        this.mylistFileEditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mylistFileEditButtonActionPerformed(evt);
            }
        });

        // Labels sit in one column and fields in the next. The feed and mylist rows each pair a
        // field with an edit button, so the config field, which has no button, gets the wider
        // preferred width: 395 against 325.
        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        this.infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoPanelLayout.createSequentialGroup()
                .add(infoPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, this.mylistFileLabel, 0, 1, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.configFileLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.feedFileLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(infoPanelLayout.createSequentialGroup()
                        .add(this.mylistFileField, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.mylistFileEditButton))
                    .add(infoPanelLayout.createSequentialGroup()
                        .add(this.feedFileField, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.feedFileEditButton))
                    .add(this.configFileField, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE))
                )
        );
        // Three rows, each aligned on the text baseline, with any extra height left as empty space
        // below them.
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoPanelLayout.createSequentialGroup()
                .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.configFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.configFileLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.feedFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.feedFileLabel)
                    .add(this.feedFileEditButton))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.mylistFileLabel)
                    .add(this.mylistFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.mylistFileEditButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This panel holds the login credentials and the proxy settings. In the horizontal layout
        // the proxy host and port fields have fixed widths of 169 and 48 pixels.
        this.accountPanel.setBorder(BorderFactory.createTitledBorder("ニコニコ動画アカウント"));

        this.idLabel.setText("ID(メールアドレス)");

        this.passLabel.setText("パスワード");

        // No listener is attached to this checkbox, so the host and port fields stay editable
        // whether it is ticked or not. All three values are saved separately.
        this.cbxProxy.setText("プロキシ使用");
        this.lblProxyHost.setText("host");
        this.lblProxyPort.setText("port");

        GroupLayout accountPanelLayout = new GroupLayout(this.accountPanel);
        this.accountPanel.setLayout(accountPanelLayout);
        // The first row pairs the label column with a field column that can stretch. The proxy row
        // is a single sequence with a fixed 18-pixel gap before the port label.
        accountPanelLayout.setHorizontalGroup(
            accountPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(accountPanelLayout.createSequentialGroup()
                .add(accountPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(this.idLabel)
                    .add(this.passLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(accountPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(this.passField, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
                    .add(this.idField, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)))
            .add(accountPanelLayout.createSequentialGroup()
                .add(this.cbxProxy)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(this.lblProxyHost)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.fldProxyHost, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(this.lblProxyPort)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.fldProxyPort, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(84, Short.MAX_VALUE))
        );
        // Three baseline-aligned rows in order: ID, password, then the whole proxy row.
        accountPanelLayout.setVerticalGroup(
            accountPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(accountPanelLayout.createSequentialGroup()
                .add(accountPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.idLabel)
                    .add(this.idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(accountPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.passLabel)
                    .add(this.passField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(accountPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.cbxProxy)
                    .add(this.lblProxyHost)
                    .add(this.fldProxyHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.lblProxyPort)
                    .add(this.fldProxyPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Both rows of this panel choose directories. Their buttons fill the fields through
        // setPathField, and nothing is saved until Save is pressed.
        this.pathPanel.setBorder(BorderFactory.createTitledBorder("保存先"));

        this.dbPathLabel.setText("履歴DB");

        this.flvPathLabel.setText("動画ファイル");

        this.dbPathButton.setText("...");
        // The DB and video buttons differ only in which text field they pass to setPathField.
        this.dbPathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dbPathButtonActionPerformed(evt);
            }
        });

        this.flvPathButton.setText("...");
        this.flvPathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                flvPathButtonActionPerformed(evt);
            }
        });

        GroupLayout pathPanelLayout = new GroupLayout(this.pathPanel);
        this.pathPanel.setLayout(pathPanelLayout);
        // Three columns (label, field, button). The fields stretch from a preferred width of 356
        // and the buttons stay aligned to the right.
        pathPanelLayout.setHorizontalGroup(pathPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pathPanelLayout.createSequentialGroup()
            .add(pathPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(this.flvPathLabel)
            .add(this.dbPathLabel))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pathPanelLayout.createParallelGroup(GroupLayout.LEADING)
            	.add(GroupLayout.TRAILING, this.dbPathField, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE)
            	.add(GroupLayout.TRAILING, this.flvPathField, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pathPanelLayout.createParallelGroup(GroupLayout.LEADING)
            	.add(GroupLayout.TRAILING, this.flvPathButton)
            .add(GroupLayout.TRAILING, this.dbPathButton))));
        // Each row is label, button and field aligned on the baseline, with the DB row first.
        pathPanelLayout.setVerticalGroup(pathPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pathPanelLayout.createSequentialGroup()
            .add(pathPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            	.add(this.dbPathLabel)
            	.add(this.dbPathButton)
            	.add(this.dbPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pathPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            	.add(this.flvPathLabel)
            	.add(this.flvPathButton)
            .add(this.flvPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))));
        // Groups the download wait time, the retry count and the economy-video checkbox.
        this.downloadPanel.setBorder(BorderFactory.createTitledBorder("動作"));

        this.waitLabel.setText("ダウンロード間隔(秒)");

        this.retryLabel.setText("失敗時リトライ回数");

        this.lowDownloadCheckBox.setText("エコノミー動画をダウンロードする");

        // The wait and retry rows form a group that does not stretch, and the checkbox sits to
        // their right after a fixed 18-pixel gap.
        GroupLayout downloadPanelLayout = new GroupLayout(this.downloadPanel);
        this.downloadPanel.setLayout(downloadPanelLayout);
        downloadPanelLayout.setHorizontalGroup(
            downloadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(downloadPanelLayout.createSequentialGroup()
                .add(downloadPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(downloadPanelLayout.createSequentialGroup()
                        .add(this.waitLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.waitSpinner, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE))
                    .add(downloadPanelLayout.createSequentialGroup()
                        .add(this.retryLabel)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(this.retrySpinner)))
                .add(18, 18, 18)
                .add(this.lowDownloadCheckBox)
                .addContainerGap(124, Short.MAX_VALUE))
        );
        downloadPanelLayout.setVerticalGroup(
            downloadPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(downloadPanelLayout.createSequentialGroup()
                .add(downloadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.waitLabel)
                    .add(this.waitSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.lowDownloadCheckBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(downloadPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.retryLabel)
                    .add(this.retrySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        // The empty title gives a plain border around the button row.
        this.savePanel.setBorder(BorderFactory.createTitledBorder(""));

        this.saveButton.setText("保存");
        this.saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // A container gap of at least 415 pixels pushes the save button to the right edge.
        GroupLayout savePanelLayout = new GroupLayout(this.savePanel);
        this.savePanel.setLayout(savePanelLayout);
        savePanelLayout.setHorizontalGroup(
            savePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, savePanelLayout.createSequentialGroup()
                .addContainerGap(415, Short.MAX_VALUE)
                .add(this.saveButton))
        );
        savePanelLayout.setVerticalGroup(
            savePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(this.saveButton)
        );

        this.namePatternPanel.setBorder(BorderFactory.createTitledBorder("ファイル名規則"));

        // The 20 columns and 5 rows only give a preferred size, because the vertical layout below
        // fixes the scroll pane at 71 pixels high.
        this.namePatternArea.setColumns(20);
        this.namePatternArea.setEditable(false);
        this.namePatternArea.setRows(5);
        // This area is read-only help text listing the {title}, {id} and {low} placeholders with
        // two example patterns. The save handler reads the pattern from namePatternField, never
        // from this area.
        this.namePatternArea.setText("{title}: 動画タイトル\n{id}: ニコニコ動画ID\n{low}: エコノミー動画であれば\"low\"の文字列、通常動画は空文字列\n【具体例】\n[{id}]{title} (さきゅばす互換)\n{id}{low}_{title} (NicoCache互換)");
        this.namePatternScroll.setViewportView(this.namePatternArea);

        this.namePatternLabel.setText("命名規則");

        GroupLayout namePatternPanelLayout = new GroupLayout(this.namePatternPanel);
        this.namePatternPanel.setLayout(namePatternPanelLayout);
        // The help scroll pane spans the full width, and the label and pattern field sit on one
        // row aligned to the right.
        namePatternPanelLayout.setHorizontalGroup(
            namePatternPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(namePatternPanelLayout.createSequentialGroup()
                .add(namePatternPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(this.namePatternScroll, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, namePatternPanelLayout.createSequentialGroup()
                        .add(this.namePatternLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(this.namePatternField, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        namePatternPanelLayout.setVerticalGroup(
            namePatternPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(namePatternPanelLayout.createSequentialGroup()
                .add(namePatternPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(this.namePatternField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(this.namePatternLabel))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.namePatternScroll, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // All six panels share one column width and are stacked top to bottom: info, account,
        // path, name pattern, download and save. Only the info panel has a fixed height, 100
        // pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, this.infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.savePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.accountPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.pathPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, this.namePatternPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(this.downloadPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(this.infoPanel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.accountPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.pathPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.namePatternPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.downloadPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(this.savePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the frame to its components' preferred sizes. Because the frame cannot be resized,
        // this is its final size.
        pack();
    }//GEN-END:initComponents

    /**
     * Delegates to setPathField, which changes the DB field only if the user confirms a directory.
     */
    private void dbPathButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dbPathButtonActionPerformed
        setPathField(this.dbPathField);
    }//GEN-LAST:event_dbPathButtonActionPerformed

    /**
     * Same as the DB handler, but applied to the video save directory field.
     */
    private void flvPathButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_flvPathButtonActionPerformed
        setPathField(this.flvPathField);
    }//GEN-LAST:event_flvPathButtonActionPerformed

    /**
     * Builds a new, empty PropertiesConfiguration holding exactly eleven keys from the current
     * field values, then passes it to the Config instance to write.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        org.apache.commons.configuration.PropertiesConfiguration p = new org.apache.commons.configuration.PropertiesConfiguration();
        p.setProperty("nicovideo.mail", this.idField.getText());
        // getPassword returns a char array, and String.valueOf(char[]) builds a string from its
        // characters, not from the array's identity.
        p.setProperty("nicovideo.password", String.valueOf(passField.getPassword()));
        // Booleans are stored as the text "true" or "false".
        p.setProperty("proxy.use", Boolean.toString(this.cbxProxy.isSelected()));
        p.setProperty("proxy.host", this.fldProxyHost.getText());
        p.setProperty("proxy.port", this.fldProxyPort.getText());
        p.setProperty("path.db", this.dbPathField.getText());
        p.setProperty("path.savefile", this.flvPathField.getText());
        p.setProperty("savefilename.pattern", this.namePatternField.getText());
        // Spinner values are stored through toString, so an Integer value of 3 is written as "3".
        p.setProperty("download.wait", waitSpinner.getValue().toString());
        p.setProperty("download.retry", retrySpinner.getValue().toString());
        p.setProperty("download.low", Boolean.toString(lowDownloadCheckBox.isSelected()));

        // Catching Throwable means any failure from updateConfigFile, including an Error, is
        // logged and shown in a dialog instead of reaching the event thread.
        try {
            this.config.updateConfigFile(p);
            // On success the dialog shows the config file's absolute path, then a line break, then
            // the update notice.
            JOptionPane.showMessageDialog(this, Config.getConfigfile().getAbsolutePath()+"\nを更新しました");
        } catch (Throwable ex) {
            // Logs with a null message, so the log entry carries only the exception and its stack
            // trace.
            logger.error(null, ex);
            JOptionPane.showMessageDialog(this, "保存に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Opens the feed file in the desktop's registered editor.
     */
    private void feedFileEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_feedFileEditButtonActionPerformed
        editConfigFile(Config.getFeedUrlFile());
    }//GEN-LAST:event_feedFileEditButtonActionPerformed

    /**
     * Same as the feed handler, but for the mylist file.
     */
    private void mylistFileEditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mylistFileEditButtonActionPerformed
        editConfigFile(Config.getMylistConfigFile());
    }//GEN-LAST:event_mylistFileEditButtonActionPerformed

    /** 編集ファイル */
    private void editConfigFile(File file) {
        // Every failure shows as an error dialog: IOException, UnsupportedOperationException where
        // the platform has no desktop or no EDIT action, and IllegalArgumentException for a file
        // that does not exist.
        try {
            Desktop.getDesktop().edit(file);
        } catch (IOException | UnsupportedOperationException | IllegalArgumentException ex) {
            logger.error(null, ex);
            // The dialog shows the exception's own message under an error title.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "エラー", JOptionPane.ERROR_MESSAGE);
        }

    }

    /** 保存先フィールドの更新 */
    private void setPathField(JTextField field) {
        // The chooser opens at the path already in the field. If that path is not a directory,
        // JFileChooser moves up its parent chain until it finds one it can use.
        JFileChooser fc = new JFileChooser(field.getText());
        // Only directories can be picked, so the field never gets a file path.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The approve button reads "選択". Any result other than approve, such as cancel or closing
        // the dialog, leaves the field unchanged.
        int ret = fc.showDialog(this, "選択");
        if (ret == JFileChooser.APPROVE_OPTION) {
            // Replaces the field text with the chosen directory's absolute path. The change is
            // kept only in the field until Save writes it.
            field.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The look and feel is set before any component is created, so the frame built on the
        // event thread uses it.
        setLookAndFeel();
        // The frame is created and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ConfigFrame().setVisible(true);
            }
        });
    }

    public static void setLookAndFeel() {
        javax.swing.UIManager.getInstalledLookAndFeels();
        // If the system look and feel cannot be applied, the exception is swallowed and Swing's
        // current look and feel stays in effect.
        String lafClassName = javax.swing.UIManager.getSystemLookAndFeelClassName();
        try {
            javax.swing.UIManager.setLookAndFeel(lafClassName);
        } catch (Exception ex) {
        }

    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField configFileField;
    private javax.swing.JLabel configFileLabel;
    private javax.swing.JButton dbPathButton;
    /**
     * Holds the DB directory, filled with only the directory part in the constructor and saved as
     * "path.db".
     */
    private javax.swing.JTextField dbPathField;
    private javax.swing.JButton feedFileEditButton;
    private javax.swing.JTextField feedFileField;
    private javax.swing.JLabel feedFileLabel;
    private javax.swing.JButton flvPathButton;
    /**
     * Saved as "path.savefile".
     */
    private javax.swing.JTextField flvPathField;
    /**
     * Saved as "nicovideo.mail".
     */
    private javax.swing.JTextField idField;
    private javax.swing.JLabel idLabel;
    private javax.swing.JLabel waitLabel;
    private javax.swing.JLabel retryLabel;
    private javax.swing.JLabel dbPathLabel;
    private javax.swing.JLabel flvPathLabel;
    private JPanel infoPanel;
    private JPanel accountPanel;
    private JPanel downloadPanel;
    private JPanel pathPanel;
    private JPanel savePanel;
    private JPanel namePatternPanel;
    private JLabel lblProxyHost;
    private JLabel lblProxyPort;
    /**
     * Its state is saved as "download.low" in the form "true" or "false".
     */
    private javax.swing.JCheckBox lowDownloadCheckBox;
    private javax.swing.JButton mylistFileEditButton;
    private javax.swing.JTextField mylistFileField;
    private javax.swing.JLabel mylistFileLabel;
    private javax.swing.JTextArea namePatternArea;
    /**
     * The editable file name pattern, saved as "savefilename.pattern".
     */
    private javax.swing.JTextField namePatternField;
    private javax.swing.JLabel namePatternLabel;
    private javax.swing.JScrollPane namePatternScroll;
    /**
     * A JPasswordField, so the save handler reads its content through getPassword rather than
     * getText.
     */
    private javax.swing.JPasswordField passField;
    private javax.swing.JLabel passLabel;
    /**
     * Saved as "download.retry".
     */
    private javax.swing.JSpinner retrySpinner;
    private javax.swing.JButton saveButton;
    /**
     * Saved as "download.wait".
     */
    private javax.swing.JSpinner waitSpinner;
    /**
     * Saved as "proxy.use", separately from the host and port fields.
     */
    private JCheckBox cbxProxy;
    private JTextField fldProxyHost;
    private JTextField fldProxyPort;
    // End of variables declaration//GEN-END:variables
}
