;;;; debugger.lisp -- the Lisp side of the IDE, package DEBUGGER, for CLISP and SBCL.
;;;;
;;;; The IDE starts a Lisp, loads the compiled form of this file and calls
;;;; (DEBUGGER::enter-debug P P+1).  ENTER-DEBUG connects to the IDE on two loopback sockets:
;;;; on the first the Lisp calls Java, on the second Java calls Lisp.  It then runs the REPL
;;;; itself, serving Java's calls whenever no input waits on stdin.
;;;;
;;;; Wire format.  Java -> Lisp values: a type byte, numbers and lengths end with a newline:
;;;; B T|NIL, N number, C #\char, S length text, A n values, L n values, l id (a Lisp object
;;;; given to Java), O id (a Java object).  Lisp -> Java values: numbers and lengths end with a
;;;; NUL byte: BT/BN, N number, S bytes, A n values, L n values, lN id (a Lisp object), O id,
;;;; C letter value (a primitive cast).

(defpackage "DEBUGGER" (:use "COMMON-LISP"))
(in-package "DEBUGGER")

#+sbcl
(eval-when (:compile-toplevel :load-toplevel :execute)
  (require :sb-bsd-sockets)
  (require :sb-posix)
  (require :sb-introspect))

;;; ------------------------------------------------------------------------------------------
;;; Host differences

(defconstant +latin-1+ #+clisp charset:iso-8859-1 #+sbcl :latin-1)

;; The IDE sends (USER::quit) and (setf (default-directory) "dir"), read in COMMON-LISP-USER.
#+sbcl
(let ((user (find-package "COMMON-LISP-USER")))
  (unless (find-package "USER")
    (rename-package user (package-name user) (cons "USER" (package-nicknames user)))))

#+sbcl
(defun cl-user::default-directory ()
  *default-pathname-defaults*)

#+sbcl
(defun (setf cl-user::default-directory) (directory)
  (let ((path (if (and (plusp (length directory))
                       (char/= (char directory (1- (length directory))) #\/))
                  (concatenate 'string directory "/")
                  directory)))
    (sb-posix:chdir path)
    (setf *default-pathname-defaults* (pathname path))
    directory))

(defun get-process-id ()
  #+clisp (os:process-id)
  #+sbcl (sb-posix:getpid))

(defun exit-lisp ()
  #+clisp (ext:quit)
  #+sbcl (sb-ext:exit :abort t))

(defun open-socket (port)
  #+clisp (socket:socket-connect port "127.0.0.1" :element-type '(unsigned-byte 8))
  #+sbcl
  (let ((socket (make-instance 'sb-bsd-sockets:inet-socket :type :stream :protocol :tcp)))
    (handler-case
        (progn (sb-bsd-sockets:socket-connect socket #(127 0 0 1) port)
               (sb-bsd-sockets:socket-make-stream socket :input t :output t
                                                  :element-type '(unsigned-byte 8)
                                                  :buffering :full))
      (error (e) (sb-bsd-sockets:socket-close socket) (error e)))))

(defun byte-ready-p (stream)
  "True when a byte can be read from the binary STREAM without waiting."
  #+clisp (not (ext:read-byte-will-hang-p stream))
  #+sbcl (listen stream))

(defun lambda-list (symbol)
  #+clisp (ext:arglist symbol)
  #+sbcl (sb-introspect:function-lambda-list symbol))

(defun class-slot-names (object)
  (mapcar #+clisp #'clos:slot-definition-name #+sbcl #'sb-mop:slot-definition-name
          (#+clisp clos:class-slots #+sbcl sb-mop:class-slots (class-of object))))

;;; ------------------------------------------------------------------------------------------
;;; Connection state

(defvar *to-java* nil "Socket on which Lisp calls Java and reads Java's answers.")
(defvar *from-java* nil "Socket on which Java calls Lisp and reads Lisp's answers.")
(defvar *interaction* nil "The Java LispInteraction this Lisp belongs to.")
(defvar *serving* nil "True while a call of Java is being answered.")
(defvar **values** nil "The values of the last evaluation at the REPL.")
(defvar **check-error** nil)
(defvar **debug-after** nil)

(define-condition connection-closed (error) ())

(defstruct (java-object (:constructor make-java-object (id))) id)
(defstruct (cast (:constructor jcast (letter value))) letter value)

(defvar *java-objects* (make-hash-table) "Java object id -> JAVA-OBJECT, so that one id is one object.")
(defvar *lisp-objects* (make-hash-table) "id -> Lisp object handed to Java.")
(defvar *lisp-object-ids* (make-hash-table :test 'eq))
(defvar *lisp-object-counter* 0)

(defun java-object (id)
  (or (gethash id *java-objects*) (setf (gethash id *java-objects*) (make-java-object id))))

(defun lisp-object-id (object)
  (or (gethash object *lisp-object-ids*)
      (let ((id (incf *lisp-object-counter*)))
        (setf (gethash id *lisp-objects*) object
              (gethash object *lisp-object-ids*) id))))

;;; ------------------------------------------------------------------------------------------
;;; Reading Java's values

(defun next-byte (stream)
  (or (read-byte stream nil nil) (error 'connection-closed)))

(defun read-text (stream terminator)
  (with-output-to-string (out)
    (loop for byte = (next-byte stream)
          until (= byte terminator)
          do (write-char (code-char byte) out))))

(defun read-utf-8-char (stream)
  (let ((byte (next-byte stream)))
    (flet ((more (code n)
             (dotimes (i n (code-char code))
               (setf code (logior (ash code 6) (logand (next-byte stream) #x3F))))))
      (cond ((< byte #x80) (code-char byte))
            ((< byte #xE0) (more (logand byte #x1F) 1))
            ((< byte #xF0) (more (logand byte #x0F) 2))
            (t (more (logand byte #x07) 3))))))

(defun parse-number (text)
  (let ((value (ignore-errors
                (let ((*read-default-float-format* 'double-float) (*read-eval* nil))
                  (read-from-string text)))))
    (if (numberp value) value 0)))

(defun read-count (stream)
  (parse-integer (read-text stream 10)))

(defun read-java-value (stream)
  (let ((type (code-char (next-byte stream))))
    (ecase type
      (#\B (string= (read-text stream 10) "T"))
      (#\N (parse-number (read-text stream 10)))
      (#\C (next-byte stream) (next-byte stream)
       (prog1 (read-utf-8-char stream) (next-byte stream)))
      (#\S (let ((length (read-count stream)))
             (let ((string (make-string length)))
               (dotimes (i length string)
                 (setf (char string i) (read-utf-8-char stream))))))
      (#\A (coerce (loop repeat (read-count stream) collect (read-java-value stream)) 'vector))
      (#\L (loop repeat (read-count stream) collect (read-java-value stream)))
      (#\l (gethash (read-count stream) *lisp-objects*))
      (#\O (java-object (read-count stream))))))

;;; ------------------------------------------------------------------------------------------
;;; Writing values for Java

(defun write-text (text stream)
  (loop for char across text
        do (write-byte (let ((code (char-code char))) (if (< code 256) code 63)) stream)))

(defun write-number (prefix text stream)
  (write-text prefix stream)
  (write-text text stream)
  (write-byte 0 stream))

(defun float-text (number)
  (let ((*read-default-float-format* 'single-float))
    (substitute #\E #\d (prin1-to-string (coerce number 'double-float)))))

(defun proper-list-p (object)
  (handler-case (list-length object) (error () nil)))

(defun write-java-value (value stream)
  (cond ((null value) (write-text "BN" stream))
        ((eq value t) (write-text "BT" stream))
        ((integerp value) (write-number "N" (princ-to-string value) stream))
        ((or (floatp value) (typep value 'ratio)) (write-number "N" (float-text value) stream))
        ((stringp value)
         (write-number "S" (princ-to-string (length value)) stream)
         (write-text value stream))
        ((characterp value) (write-java-value (string value) stream))
        ((java-object-p value) (write-number "O" (princ-to-string (java-object-id value)) stream))
        ((cast-p value)
         (write-text "C" stream)
         (write-text (string (cast-letter value)) stream)
         (write-java-value (cast-value value) stream))
        ((and (consp value) (proper-list-p value))
         (write-number "L" (princ-to-string (length value)) stream)
         (dolist (element value) (write-java-value element stream)))
        ((vectorp value)
         (write-number "A" (princ-to-string (length value)) stream)
         (loop for element across value do (write-java-value element stream)))
        ((functionp value)
         (write-text "l" stream)
         (write-java-value (lisp-object-id value) stream))
        (t (write-java-value (prin1-to-string value) stream))))

;;; ------------------------------------------------------------------------------------------
;;; Calling Java.  Java answers the calls in the order they were sent; while an answer is
;;; awaited, Java's own calls are served.

(defvar *calls-sent* 0)
(defvar *answers-read* 0)
(defvar *answers* (make-hash-table))

(defun java (command &rest fields)
  (let ((call (incf *calls-sent*)))
    (write-byte (char-code command) *to-java*)
    (dolist (field fields) (write-java-value field *to-java*))
    (finish-output *to-java*)
    (loop until (nth-value 1 (gethash call *answers*))
          do (cond ((byte-ready-p *to-java*)
                    (setf (gethash (incf *answers-read*) *answers*) (read-java-value *to-java*)))
                   ((byte-ready-p *from-java*) (serve-java-call))
                   (t (sleep 0.002))))
    (prog1 (gethash call *answers*) (remhash call *answers*))))

(defun jstatic (class method &rest args)
  "Calls the static method of the Java class, on the Swing thread unless Java's call is served."
  (apply #'java (if *serving* #\C #\S) class method (length args) args))

(defun jcall (object method &rest args)
  "Calls the method of the Java object, on the Swing thread unless Java's call is served."
  (apply #'java (if *serving* #\O #\s) object method (length args) args))

(defun jnew (class &rest args)
  (apply #'java #\N class (length args) args))

(defun jfield (class-or-object field)
  (if (java-object-p class-or-object)
      (java #\o class-or-object field)
      (java #\c class-or-object field)))

;;; ------------------------------------------------------------------------------------------
;;; Serving Java's calls

(defun read-in-user-package (text)
  (let ((*package* (find-package "COMMON-LISP-USER")))
    (read-from-string text)))

(defun function-of (designator)
  (if (stringp designator)
      (symbol-function (read-in-user-package designator))
      designator))

(defun answer-java (thunk display)
  "Sends Java exactly one answer: the value of THUNK, or NIL when it fails or exits."
  (let ((value nil))
    (unwind-protect
         (let ((*serving* t))
           (setf value (handler-case
                           (if display
                               (funcall thunk)
                               (let ((*standard-output* (make-broadcast-stream)))
                                 (funcall thunk)))
                         (error (condition)
                           (when display (format t "~&Error: ~A~%" condition))
                           nil))))
      (when display (finish-output))
      (write-java-value value *from-java*)
      (finish-output *from-java*))))

(defun serve-java-call ()
  (let ((command (code-char (next-byte *from-java*))))
    (case command
      (#\A (error 'connection-closed))
      ((#\S #\s)
       (let ((text (read-java-value *from-java*)))
         (answer-java (lambda () (eval (read-in-user-package text))) (char= command #\s))))
      ((#\C #\c)
       (let* ((count (read-count *from-java*))
              (function (read-java-value *from-java*))
              (args (loop repeat count collect (read-java-value *from-java*))))
         (answer-java (lambda () (apply (function-of function) args)) (char= command #\c)))))))

(defun serve-java-calls ()
  "Serves Java's calls that wait, or sleeps a little when there are none."
  (if (byte-ready-p *from-java*)
      (serve-java-call)
      (sleep 0.005)))

(defun connect (port)
  (loop repeat 600
        do (let ((stream (ignore-errors (open-socket port))))
             (when stream (return-from connect stream))
             (sleep 0.05)))
  (error "Cannot connect to the IDE on port ~D" port))

(defun close-connection ()
  (ignore-errors (close *to-java*))
  (ignore-errors (close *from-java*))
  (exit-lisp))

;;; ------------------------------------------------------------------------------------------
;;; The REPL

(defun skip-blanks ()
  (loop while (and (listen *standard-input*)
                   (member (peek-char nil *standard-input* nil #\a) '(#\Space #\Tab #\Return #\Newline)))
        do (read-char *standard-input*)))

(defun repl ()
  (loop for count from 1
        do (with-simple-restart (abort "Return to the IDE's top level.")
             (format t "~&[~D]> " count)
             (finish-output)
             (loop until (listen *standard-input*) do (serve-java-calls))
             (let ((form (read *standard-input* nil '%eof)))
               (when (eq form '%eof) (close-connection))
               (skip-blanks)
               (let ((values (multiple-value-list (eval form))))
                 (setf **values** values
                       *** ** ** * * (first values)
                       +++ ++ ++ + + form)
                 (format t "~&~{~S~^~%~}" values)
                 (refresh-watches))))))

(defun enter-debug (port1 port2)
  (setf *to-java* (connect port1)
        *from-java* (connect port2))
  (terpri)
  (handler-case (repl)
    (connection-closed () (close-connection))))

(defun set-interaction (interaction)
  (setf *interaction* interaction)
  t)

;;; ------------------------------------------------------------------------------------------
;;; Evaluation, syntax, loading and compiling for the IDE

(defun simple-eval-expression (text)
  "The printed values of TEXT, or NIL when it cannot be evaluated."
  (ignore-errors
   (format nil "~{~S~^ ~}" (multiple-value-list (eval (read-in-user-package text))))))

(defun get-syntax (name)
  "The lambda list of the function or macro NAME, \"\" when it is unknown."
  (or (ignore-errors
       (let ((symbol (read-in-user-package name)))
         (when (and (symbolp symbol) (fboundp symbol))
           (let ((*print-case* :downcase))
             (format nil "(~A~{ ~A~})" symbol (lambda-list symbol))))))
      ""))

(defun checked-load-file (path)
  "Evaluates the forms of PATH in order; 0 when all succeed, else the 1-based position of the
form that failed."
  (with-open-file (stream path :external-format +latin-1+)
    (let ((*package* (find-package "COMMON-LISP-USER")))
      (loop
        (peek-char t stream nil)
        (let ((position (file-position stream)))
          (handler-case
              (let ((form (read stream nil stream)))
                (when (eq form stream) (return 0))
                (eval form))
            (error (condition)
              (format t "~&Error: ~A~%" condition)
              (return (1+ position)))))))))

(defun checked-compile-file (path)
  "Compiles PATH and loads the result; T when both succeed."
  (multiple-value-bind (output warnings-p failure-p)
      (compile-file path :external-format +latin-1+)
    (declare (ignore warnings-p))
    (and output (not failure-p) (load output) t)))

;;; ------------------------------------------------------------------------------------------
;;; Watches.  A value is described for the watch tree as (type-code printed-text), or for a
;;; compound value as (type-code parts), a part being a description or ("name" description).

(defvar *watches* nil "List of (node . expression) of the watch tree.")
(defparameter *watch-depth* 3)
(defparameter *watch-length* 30)

(defun type-code (value)
  (typecase value
    (null 17) (string 1) (bit-vector 2) (vector 3) (array 4) (character 5) (complex 6)
    (float 7) (function 8) (hash-table 9) (integer 10) (ratio 11) (number 12) (package 13)
    (pathname 14) (random-state 15) (readtable 16)
    (cons (if (proper-list-p value) 18 19))
    (stream 21) (symbol (if (eq value t) 23 22)) (structure-object 24) (standard-object 25)
    (t 0)))

(defun printed (value)
  (or (ignore-errors
       (let ((*print-length* 50) (*print-level* 5) (*print-circle* t))
         (prin1-to-string value)))
      "#<unprintable>"))

(defun limited (list)
  (if (> (length list) *watch-length*)
      (append (subseq list 0 *watch-length*) (list (list "..." (list 0 "..."))))
      list))

(defun parts (value depth)
  (flet ((part (x) (describe-value x (1- depth))))
    (typecase value
      (cons (if (proper-list-p value)
                (limited (mapcar #'part value))
                (list (list "car" (part (car value))) (list "cdr" (part (cdr value))))))
      ((or string bit-vector) nil)
      (vector (limited (map 'list #'part value)))
      (hash-table (let ((entries nil))
                    (maphash (lambda (key x) (push (list (printed key) (part x)) entries)) value)
                    (limited (nreverse entries))))
      ((or structure-object standard-object)
       (limited (mapcar (lambda (name)
                          (list (string-downcase (symbol-name name))
                                (if (slot-boundp value name)
                                    (part (slot-value value name))
                                    (list 0 "unbound"))))
                        (class-slot-names value)))))))

(defun describe-value (value &optional (depth *watch-depth*))
  (list (type-code value)
        (or (and (plusp depth) (ignore-errors (parts value depth)))
            (printed value))))

(defun watch-values (text)
  "The descriptions of the values of TEXT, never an empty list."
  (handler-case
      (let ((values (multiple-value-list (eval (read-in-user-package text)))))
        (if values (mapcar #'describe-value values) (list (list 0 "No value"))))
    (error (condition) (list (list 0 (format nil "Error: ~A" condition))))))

(defun eval-expression (text)
  (watch-values text))

(defun refresh-watch (watch)
  (jcall (car watch) "refresh" (watch-values (cdr watch))))

(defun refresh-watches ()
  (dolist (watch *watches*) (refresh-watch watch)))

(defun register-watch-expression (node expression)
  (let ((watch (cons node expression)))
    (setf *watches* (append *watches* (list watch)))
    (refresh-watch watch))
  t)

(defun change-watch-expression (node expression)
  (let ((watch (assoc node *watches*)))
    (when watch
      (setf (cdr watch) expression)
      (refresh-watch watch)))
  t)

(defun unregister-watch-expression (node)
  (setf *watches* (remove node *watches* :key #'car))
  t)
