package com.telnedex.example;

import com.telnedex.common.BaseSessionMgr;

import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The library's example: a program that hosts its base classes in Spring MVC on embedded Tomcat,
 * with notes kept through Hibernate in an in-memory H2 database.
 */
@Configuration
@EnableWebMvc
@EnableTransactionManagement(proxyTargetClass = true)
@ComponentScan
public class ExampleApp implements WebMvcConfigurer {

	@Bean
	public LocalSessionFactoryBean sessionFactory() {
		LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
		// DB_CLOSE_DELAY=-1 keeps the database alive for as long as the JVM runs, not just while a
		// connection is open. Every context that opens "notes" therefore sees the same data.
		factory.setDataSource(new DriverManagerDataSource("jdbc:h2:mem:notes;DB_CLOSE_DELAY=-1"));
		factory.setAnnotatedClasses(Note.class);
		Properties properties = new Properties();
		// "create" drops the schema and creates it again each time a session factory starts.
		properties.setProperty("hibernate.hbm2ddl.auto", "create");
		factory.setHibernateProperties(properties);
		return factory;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		return new HibernateTransactionManager(sessionFactory);
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// One interceptor instance serves every request under /secure.
		registry.addInterceptor(new BaseSessionMgr()).addPathPatterns("/secure/**");
	}

	/**
	 * Starts Tomcat on localhost at the port (0 for any free one) with Spring's DispatcherServlet at /.
	 */
	public static Tomcat start(int port) throws LifecycleException {
		Tomcat tomcat = new Tomcat();
		// Tomcat keeps its work files here instead of in a temporary directory.
		tomcat.setBaseDir("target/tomcat");
		tomcat.setPort(port);
		// Binding only to localhost keeps the server off other network interfaces.
		tomcat.getConnector().setProperty("address", "localhost");
		Context context = tomcat.addContext("", null);
		// Lets the web context load the test classpath's classes, ExampleApp among them.
		context.setParentClassLoader(ExampleApp.class.getClassLoader());
		AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
		spring.register(ExampleApp.class);
		// Load-on-startup 1 builds the Spring context while Tomcat starts, not on the first
		// request.
		Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(spring)).setLoadOnStartup(1);
		context.addServletMappingDecoded("/", "dispatcher");
		tomcat.start();
		return tomcat;
	}

	public static void main(String[] args) throws Exception {
		// await blocks until the server receives its shutdown command.
		start(8080).getServer().await();
	}
}
