package org.pelvizo.research.grants.sys.rest.internal

import org.springframework.http.HttpStatus
import org.springframework.http.ProblemDetail
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.RestControllerAdvice
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler

/**
 * Spring MVC's standard errors are answered as problem details; any other exception is logged and
 * answered 500 without its text. Logs go to the logger of ResponseEntityExceptionHandler.
 */
@RestControllerAdvice
class GlobalRestExceptionHandler : ResponseEntityExceptionHandler() {

    @ExceptionHandler(Exception::class)
    fun handleException(e: Exception): ProblemDetail {
        logger.error("Unhandled exception: ${e.message}", e)
        return ProblemDetail.forStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    }
}
