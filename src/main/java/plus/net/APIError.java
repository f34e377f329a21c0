package plus.net; public class APIError { public int statusCode; public String message; public APIError() {} public int status() { return statusCode; } public String message() { return message; } }
