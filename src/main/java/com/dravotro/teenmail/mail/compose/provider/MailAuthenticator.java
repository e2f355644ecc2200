/*
 * Hands a fixed user name and password to JavaMail whenever a session needs to log in; SmtpMail
 * passes one in when it builds its session.
 */
package com.dravotro.teenmail.mail.compose.provider;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator{
	String userName=null;
    String passWord = null;
    
    public MailAuthenticator(String username, String password) 
    {
    	super();
        this.userName = username;
        this.passWord = password;
    }
    
    @Override
    public PasswordAuthentication getPasswordAuthentication()
    {
    	return new PasswordAuthentication(userName, passWord);
    }
}
