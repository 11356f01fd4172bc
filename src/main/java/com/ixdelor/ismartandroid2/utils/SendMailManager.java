/*
 * Sends e-mail through JavaMail over SMTP with an SSL socket factory, using sender settings kept
 * in a map and a fixed recipient list. A lazily created singleton registers MIME content handlers
 * and fills both collections once in its constructor. Each sendMain call then sends one message
 * per configured sender to every recipient, either as an HTML body or as a plain-text body plus
 * one file attachment. Sending runs on the calling thread, and a MessagingException is only
 * printed, so callers get no success or failure signal.
 */
package com.ixdelor.ismartandroid2.utils;

import com.evsabex.ismartandroid2.model.Email;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMailManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SendMailManager mInstance;
    /**
     * Sender settings keyed by name; each sendMain call sends once per entry.
     */
    private Map<String, Email> emailMap;
    /**
     * Recipient addresses used for every message this class sends.
     */
    private List<String> mCrashReceiver;

    public static SendMailManager getInstance(){
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check keeps two threads from both constructing it.
        if(mInstance == null){
            synchronized (SendMailManager.class) {
                if(mInstance == null) {
                    mInstance = new SendMailManager();
                }
            }
        }
        return mInstance;
    }

    private SendMailManager() {
        // Registers handlers for HTML, XML, plain text, multipart and message/rfc822 on the
        // default command map, so DataHandler can find a writer for these MIME types when messages
        // are written; this runs before any message is built.
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);
        initEmailProprity();
    }

    /**
     * Fills one sender config under the "ixdelor" key and a fixed crash receiver list.
     */
    private void initEmailProprity() {  //email发送参数，现在写死

        emailMap = new HashMap<>();

        Email email = new Email();
        email.setMstpServer("smtp.exmail.qq.com");
        email.setUsername("appservice@mail.example");
        email.setPassword("YOUR_MAIL_PASSWORD");
        email.setNickname("SmartHome");
        email.setPort(465);
        email.setFrom("appservice@mail.example");
        emailMap.put("ixdelor",email);
        System.out.println("intit config:" + emailMap);
        mCrashReceiver = new ArrayList<>();
        mCrashReceiver.add("appservice@mail.example");
    }

    public void sendMain(final String title, final String content) {
        // Each entry in emailMap triggers a separate send to the same recipients.
        for (String key : emailMap.keySet()) {
            sendMail(emailMap.get(key), title, content);
        }
    }

    public void sendMain(final String title, final String content,final String fileName, final String filePath) {
        for (String key : emailMap.keySet()) {
            sendMail(emailMap.get(key), title, content,fileName,filePath);
        }
    }
    private void sendMail(Email email, String title, String content) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", email.getMstpServer()); 			//存储发送邮件服务器的信息
            props.put("mail.smtp.auth", "true");						//同时通过验证
            // The socket factory port and an SSL socket factory class are set here.
            props.put("mail.smtp.socketFactory.port", email.getPort());// 使用 465新的端口
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            // A new session is created on each call from these properties and has no
            // authenticator, so credentials are passed later to transport.connect.
            Session session = Session.getInstance(props);

            //用session为参数定义消息对象
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(email.getFrom())); 			//加载发件人地址
            // Every address in mCrashReceiver goes into the TO header.
            int leng = mCrashReceiver.size();
            InternetAddress[] addresses =new InternetAddress[leng];
            for (int i = 0; i < leng; i++) {
                InternetAddress address = new InternetAddress(mCrashReceiver.get(i));
                addresses[i] = address;
            }
            message.setRecipients(Message.RecipientType.TO, addresses);//加载收件人地址
            message.setSubject(title, "utf-8");							//加载标题
            // The body is sent as UTF-8 HTML, unlike the attachment variant, which sets plain
            // text.
            message.setContent(content, "text/html;charset=utf-8");				//加载信件内容
            message.setSentDate(new Date());		//发送日期
            message.saveChanges();							//保存变化
            Transport transport = session.getTransport();
            // connect gets only the username and password, so the host comes from the
            // mail.smtp.host property.
            transport.connect(email.getUsername(), email.getPassword());
            //发送
            transport.sendMessage(message, message.getAllRecipients());
            transport.close();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    private void sendMail(Email email, String title, String content, String fileName, String filePath) {
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", email.getMstpServer()); 			//存储发送邮件服务器的信息
            props.put("mail.smtp.auth", "true");						//同时通过验证
            props.put("mail.smtp.socketFactory.port", email.getPort());// 使用 465新的端口
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

            Session session = Session.getInstance(props);

            //用session为参数定义消息对象
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(email.getFrom())); 			//加载发件人地址
            int leng = mCrashReceiver.size();
            InternetAddress[] addresses =new InternetAddress[leng];
            for (int i = 0; i < leng; i++) {
                InternetAddress address = new InternetAddress(mCrashReceiver.get(i));
                addresses[i] = address;
            }
            message.setRecipients(Message.RecipientType.TO, addresses);//加载收件人地址
            message.setSubject(title, "utf-8");							//加载标题
            // The multipart holds two parts: first the plain-text body, then the file from
            // filePath, labelled with fileName in the message.
            MimeMultipart multipart = new MimeMultipart();
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(content);
            multipart.addBodyPart(messageBodyPart);
// Part two is attachment
            FileDataSource source = new FileDataSource(filePath);
            messageBodyPart = new MimeBodyPart();
            // The file is read through this DataHandler when the message is written during
            // sendMessage, not at this point.
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(fileName);
            multipart.addBodyPart(messageBodyPart);
// Put parts in message
            message.setContent(multipart);
            // This variant names the smtp protocol and passes the host to connect explicitly.
            Transport transport = session.getTransport("smtp");
            transport.connect(email.getMstpServer(), email.getUsername(), email.getPassword());

            transport.sendMessage(message, message.getAllRecipients());
            transport.close();

        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    private void saveDataToFile(String content) {

    }
}
