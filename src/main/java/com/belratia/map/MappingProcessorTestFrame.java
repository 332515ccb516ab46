/*
 * Shows a small window that takes three file paths (map, input and output) and runs a mapping over
 * them when the button is pressed. exec checks each text field through getFileName and then calls
 * the static mapping method. That method gets a Mapping from MappingProcessor, opens the input and
 * output files as streams and hands them to execMapping together with the map file name. It closes
 * both streams in a finally block. Any failure prints a stack trace and ends the process with
 * status 3, while closing the window ends it with status 0.
 */
package com.belratia.map;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * マッピング処理テスト用のGUIです。<br>
 * 
 * マップファイル、入力ファイル、出力ファイルを指定してマッピングを実行します。<br>
 */
class MappingProcessorTestFrame extends JFrame {

    private JTextField mapFileText = null;
    private JTextField inputFileText = null;
    private JTextField outputFileText = null;

    /**
     * コンストラクタ
     */
    public MappingProcessorTestFrame() {
        super("MappingProcessorTest");
        setSize(300, 200);
        // Closing the window ends the whole JVM, not just this frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        Container container = this.getContentPane();
        container.setLayout(new GridBagLayout());
        // One constraints object is reused for every add, so each weightx or gridwidth change
        // carries over to all later components until it is set again.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 2, 2, 2);

        JPanel filePanel = new JPanel();
        filePanel.setLayout(new GridBagLayout());
        filePanel.setBackground(new Color(224, 64, 224));
        // The first label still has the default gridwidth of 1, while later labels use RELATIVE.
        // Labels weigh 1 and fields weigh 5, so spare width is split 1:5 in favour of the text
        // fields.
        gbc.weightx = 1.0;
        filePanel.add(new JLabel("MAP"), gbc);
        gbc.weightx = 5.0;
        // REMAINDER ends the grid row, so each label and field pair fills its own row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        filePanel.add(mapFileText = new JTextField(), gbc);
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        filePanel.add(new JLabel("INPUT"), gbc);
        gbc.weightx = 5.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        filePanel.add(inputFileText = new JTextField(), gbc);
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        filePanel.add(new JLabel("OUTPUT"), gbc);
        gbc.weightx = 5.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        filePanel.add(outputFileText = new JTextField(), gbc);
        // In the one-row, three-column grid, the empty labels on either side keep the button in
        // the middle third.
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1, 3));
        p.add(new java.awt.Label());
        JButton okBtn = new JButton("実行");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exec();
            }
        });
        p.add(okBtn);
        p.add(new java.awt.Label());

        // gridwidth is still REMAINDER from the last field, so filePanel and the button row each
        // take a full row and stack vertically.
        gbc.fill = GridBagConstraints.BOTH;
        container.add(filePanel, gbc);
        container.add(p, gbc);
    }

    /**
     * 実行ボタンを押下されたときの処理。<br>
     * 変換処理を行い対象ファイルを変換します。<br>
     */
    private void exec() {
        // All three lookups run before the null check, so with several empty fields a warning
        // dialog appears for each one in turn.
        String mapFile = getFileName(mapFileText, "マップファイル");
        String inputFile = getFileName(inputFileText, "読込ファイル");
        String outputFile = getFileName(outputFileText, "出力ファイル");

        if (mapFile == null || inputFile == null || outputFile == null) {
            return;
        }

        try {
            // No extra arguments are passed, so execMapping receives null for args.
            mapping(mapFile, inputFile, outputFile, null);
        } catch (MappingException exp) {
            exp.printStackTrace(); // テストのため例外スタックトレースを標準エラー出力へ出力
            JOptionPane.showMessageDialog(this, "例外発生", "error", JOptionPane.OK_OPTION);
            // The completion dialog below is reached only when mapping returns normally.
            System.exit(3);
        }
        JOptionPane.showMessageDialog(this, "マッピング完了", "", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * ファイル名を取得します。<br>
     * ファイル名が未入力の場合はダイアログを表示し、nullを返します。<br>
     * 
     * @param text
     *            TextField ファイル名が設定されているテキストフィールド。
     * @param desc
     *            String 未入力時のメッセージに表示する対象ファイルの説明。
     * @return String 入力されたファイル名。未入力の場合はnullを返します。
     */
    private String getFileName(JTextField text, String desc) {
        String fileName = text.getText();
        // Only an empty string counts as missing, so a path made only of spaces is passed through
        // unchanged.
        if (fileName == null || fileName.equals("")) {
            JOptionPane.showMessageDialog(this, desc + "を入力してください", "error",
                    JOptionPane.OK_OPTION);
            return null;
        }
        return fileName;
    }

    /**
     * マッピング処理を行います。
     * 
     * @param mapFileName
     *            マップルール定義ファイル名
     * @param inputFileName
     *            入力ファイル
     * @param outputFileName
     *            出力ファイル
     * @param args
     *            マッピング処理に渡す引数
     * @throws MappingException
     *             マッピング処理で異常が発生したとき
     */
    public static void mapping(String mapFileName, String inputFileName,
            String outputFileName, String[] args) throws MappingException {

        Mapping mapping = MappingProcessor.createMappingProcessor();

        InputStream in = null;
        OutputStream out = null;
        // If either file cannot be opened, the process exits with status 3 before any mapping is
        // attempted.
        try {
            in = new FileInputStream(inputFileName);
            out = new FileOutputStream(outputFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.exit(3);
        }

        // The finally block closes both streams whether execMapping returns or throws. Each close
        // has its own try, so a failure closing the input still lets the output be closed.
        try {
            mapping.execMapping(mapFileName, in, out, args);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
